// Stand-in for the host's (JIRA) base of workflow module factories: dispatches on the template name
// and reads form parameters, whose values come as String[] from the request.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {

    public static final String RESOURCE_NAME_INPUT_PARAMETERS = "input-parameters";
    public static final String RESOURCE_NAME_EDIT_PARAMETERS = "edit-parameters";
    public static final String RESOURCE_NAME_VIEW = "view";

    public Map getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map params = new HashMap();
        if (RESOURCE_NAME_INPUT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForInput(params);
        } else if (RESOURCE_NAME_EDIT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForEdit(params, descriptor);
        } else if (RESOURCE_NAME_VIEW.equals(resourceName)) {
            getVelocityParamsForView(params, descriptor);
        }
        return params;
    }

    protected abstract void getVelocityParamsForInput(Map velocityParams);

    protected abstract void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor);

    /** The parameters among the names that were submitted, each as one String, several values joined with ",". */
    protected Map extractMultipleParams(Map params, Collection paramNames) {
        Map extracted = new HashMap();
        for (Object name : paramNames) {
            Object value = params.get(name);
            if (value instanceof String[]) {
                StringBuilder joined = new StringBuilder();
                for (String v : (String[]) value) {
                    joined.append(joined.length() > 0 ? "," : "").append(v);
                }
                extracted.put(name, joined.toString());
            } else if (value != null) {
                extracted.put(name, value.toString());
            }
        }
        return extracted;
    }
}
