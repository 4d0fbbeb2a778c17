// Stand-in for the host's (JIRA) Velocity helper: the parameters every template gets.
package com.atlassian.jira.util;

import java.util.HashMap;
import java.util.Map;

import com.atlassian.jira.security.JiraAuthenticationContext;

public final class JiraVelocityUtils {

    public static Map<String, Object> getDefaultVelocityParams(Map<String, Object> startingParams, JiraAuthenticationContext authenticationContext) {
        Map<String, Object> params = new HashMap<String, Object>(startingParams);
        params.put("authcontext", authenticationContext);
        return params;
    }
}
