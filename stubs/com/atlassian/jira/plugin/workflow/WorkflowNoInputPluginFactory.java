// Stand-in for the host's (JIRA) factory of workflow modules that take no parameters.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;
import java.util.Map;

public class WorkflowNoInputPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {

    protected void getVelocityParamsForInput(Map velocityParams) {
    }

    protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
    }

    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
    }

    public Map getDescriptorParams(Map formParams) {
        return new HashMap();
    }
}
