/*
 * Condition factory for conditions that take no configuration: each call for Velocity params gets
 * a new empty map, and getDescriptorParams returns the immutable empty map, so no descriptor
 * arguments are stored.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WorkflowNoInputConditionFactoryImpl implements WorkflowPluginConditionFactory {
    public WorkflowNoInputConditionFactoryImpl() {
    }

    public Map getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        return new HashMap();
    }

    public Map getDescriptorParams(Map conditionParams) {
        return Collections.EMPTY_MAP;
    }

}
