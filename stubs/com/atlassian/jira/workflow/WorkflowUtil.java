// Stand-in for the host's (JIRA) workflow utilities.
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.opensymphony.workflow.WorkflowContext;

import java.util.Map;

public class WorkflowUtil {

    /** The user the transition runs for: the caller of the workflow context, or null without one. */
    public static ApplicationUser getCallerUser(Map transientVars) {
        WorkflowContext context = (WorkflowContext) transientVars.get("context");
        String callerKey = context == null ? null : context.getCaller();
        return callerKey == null ? null : ComponentAccessor.getComponent(UserManager.class).getUserByKey(callerKey);
    }
}
