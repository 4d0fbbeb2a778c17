// Stand-in for the host's (JIRA) base workflow module factory: dispatches on the template resource name.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory {

    public static final String RESOURCE_NAME_INPUT = "input-parameters";
    public static final String RESOURCE_NAME_EDIT = "edit-parameters";
    public static final String RESOURCE_NAME_VIEW = "view";

    public Map getVelocityParams(String resourceName, AbstractDescriptor descriptor) {
        Map params = new HashMap();
        if (RESOURCE_NAME_INPUT.equals(resourceName)) {
            getVelocityParamsForInput(params);
        } else if (RESOURCE_NAME_EDIT.equals(resourceName)) {
            getVelocityParamsForEdit(params, descriptor);
        } else if (RESOURCE_NAME_VIEW.equals(resourceName)) {
            getVelocityParamsForView(params, descriptor);
        }
        return params;
    }

    protected abstract void getVelocityParamsForInput(Map velocityParams);

    protected abstract void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor);

    /** The first value of a form field (a String or a String[]), null when the form does not hold it. */
    protected String extractSingleParam(Map params, String paramName) {
        Object value = params.get(paramName);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return (String) value;
    }

    /** The values of each named multi-select, joined with ","; fields absent from the form are left out. */
    protected Map extractMultipleParams(Map params, Collection paramNames) {
        Map result = new HashMap();
        for (Iterator it = paramNames.iterator(); it.hasNext();) {
            String name = (String) it.next();
            Object value = params.get(name);
            if (value instanceof String[]) {
                StringBuilder joined = new StringBuilder();
                for (String v : (String[]) value) {
                    joined.append(joined.length() == 0 ? "" : ",").append(v);
                }
                result.put(name, joined.toString());
            } else if (value != null) {
                result.put(name, value);
            }
        }
        return result;
    }
}
