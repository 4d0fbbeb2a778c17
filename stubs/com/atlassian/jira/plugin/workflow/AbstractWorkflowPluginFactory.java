// Stand-in for the host's (JIRA) base of workflow module factories: hands each view to its method.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {

    public static final String RESOURCE_NAME_INPUT_PARAMETERS = "input-parameters";
    public static final String RESOURCE_NAME_EDIT_PARAMETERS = "edit-parameters";
    public static final String RESOURCE_NAME_VIEW = "view";

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    public Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map<String, Object> velocityParams = new HashMap<String, Object>();
        if (RESOURCE_NAME_INPUT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForInput(velocityParams);
        } else if (RESOURCE_NAME_EDIT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForEdit(velocityParams, descriptor);
        } else if (RESOURCE_NAME_VIEW.equals(resourceName)) {
            getVelocityParamsForView(velocityParams, descriptor);
        }
        return velocityParams;
    }

    /** The form value of each named parameter present (the first of a multi-valued one). */
    protected Map<String, String> extractMultipleParams(Map<String, Object> params, Collection<String> paramNames) {
        Map<String, String> extracted = new HashMap<String, String>();
        for (String name : paramNames) {
            if (params.containsKey(name)) {
                extracted.put(name, extractSingleParam(params, name));
            }
        }
        return extracted;
    }

    protected String extractSingleParam(Map<String, Object> params, String name) {
        Object value = params.get(name);
        if (value instanceof String[]) {
            return ((String[]) value)[0];
        }
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalArgumentException("Cannot find expected argument '" + name + "' in parameters.");
    }
}
