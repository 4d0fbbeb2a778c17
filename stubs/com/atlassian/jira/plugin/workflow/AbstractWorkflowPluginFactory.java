// Stand-in for the host's (JIRA) base of workflow module factories: dispatches on the resource name, reads the submitted form.
package com.atlassian.jira.plugin.workflow;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.opensymphony.workflow.loader.AbstractDescriptor;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {

    public static final String RESOURCE_NAME_INPUT_PARAMETERS = "input-parameters";
    public static final String RESOURCE_NAME_EDIT_PARAMETERS = "edit-parameters";
    public static final String RESOURCE_NAME_VIEW = "view";

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    public Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (RESOURCE_NAME_INPUT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForInput(params);
        } else if (RESOURCE_NAME_EDIT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForEdit(params, descriptor);
        } else if (RESOURCE_NAME_VIEW.equals(resourceName)) {
            getVelocityParamsForView(params, descriptor);
        }
        return params;
    }

    /** The first value submitted under the key, or null when none is. */
    protected String extractSingleParam(Map<String, ?> params, String key) {
        // A key that is missing or holds an empty array gives null here, and any values after the
        // first are dropped; JIRA's own version throws IllegalArgumentException when the key is
        // missing or holds more than one value.
        Object value = params.get(key);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return (String) value;
    }

    /** Each key with its submitted values joined by ","; null for a key not submitted. */
    protected Map extractMultipleParams(Map<String, ?> params, Collection<String> keys) {
        Map<String, String> result = new HashMap<String, String>();
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String key = it.next();
            Object value = params.get(key);
            if (value instanceof String[]) {
                String[] values = (String[]) value;
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    joined.append(i == 0 ? "" : ",").append(values[i]);
                }
                result.put(key, joined.toString());
            } else {
                result.put(key, (String) value);
            }
        }
        return result;
    }
}
