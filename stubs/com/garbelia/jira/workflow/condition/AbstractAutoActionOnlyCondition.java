// Stand-in for the maker's condition that passes only while the engine runs an auto-execute action.
package com.garbelia.jira.workflow.condition;

import java.util.Map;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

public abstract class AbstractAutoActionOnlyCondition implements Condition {

    /** True when the action being run ("actionId") is an auto-execute action of the workflow ("descriptor"). */
    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        Integer actionId = (Integer) transientVars.get("actionId");
        WorkflowDescriptor descriptor = (WorkflowDescriptor) transientVars.get("descriptor");
        if (actionId == null || descriptor == null) {
            return false;
        }
        ActionDescriptor action = descriptor.getAction(actionId.intValue());
        return action != null && action.getAutoExecute();
    }
}
