// Stand-in for the host's (JIRA) AbstractWorkflowPluginFactory.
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

    /** Hands on to the input, edit or view method, as the resource named. */
    public Map getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map velocityParams = new HashMap();
        if (RESOURCE_NAME_INPUT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForInput(velocityParams);
        } else if (RESOURCE_NAME_EDIT_PARAMETERS.equals(resourceName)) {
            getVelocityParamsForEdit(velocityParams, descriptor);
        } else if (RESOURCE_NAME_VIEW.equals(resourceName)) {
            getVelocityParamsForView(velocityParams, descriptor);
        }
        return velocityParams;
    }

    protected abstract void getVelocityParamsForInput(Map velocityParams);

    protected abstract void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor);

    /** The submitted value (a form gives each as String[]), its values joined with ","; null when missing. */
    protected String extractSingleParam(Map params, String paramName) {
        Object value = params.get(paramName);
        if (value instanceof String[]) {
            StringBuilder joined = new StringBuilder();
            for (String item : (String[]) value) {
                joined.append(joined.length() == 0 ? "" : ",").append(item);
            }
            return ((String[]) value).length == 0 ? null : joined.toString();
        }
        return value == null ? null : value.toString();
    }

    /** The submitted values of the given names that are present. */
    protected Map extractMultipleParams(Map params, Collection paramNames) {
        Map result = new HashMap();
        for (Iterator iterator = paramNames.iterator(); iterator.hasNext();) {
            String paramName = (String) iterator.next();
            String value = extractSingleParam(params, paramName);
            if (value != null) {
                result.put(paramName, value);
            }
        }
        return result;
    }
}
