// Stand-in for the host's (JIRA) request parameter helper: a value is a String or the String[] of a request.
package com.atlassian.jira.util;

import java.util.Map;

public class ParameterUtils {

    public static String getStringParam(Map params, String key) {
        Object value = params.get(key);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return (String) value;
    }

    /** Null when the parameter is missing or not a number. */
    public static Long getLongParam(Map params, String key) {
        String value = getStringParam(params, key);
        try {
            return value == null || value.trim().length() == 0 ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
