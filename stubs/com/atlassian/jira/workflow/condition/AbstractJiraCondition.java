// Stand-in for the host's (JIRA) base of workflow conditions: the issue and the caller out of the transient variables.
package com.atlassian.jira.workflow.condition;

import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.WorkflowEntry;

public abstract class AbstractJiraCondition implements Condition {

    /** The user whose key the workflow context holds as caller; null when there is none. */
    protected ApplicationUser getCallerUser(Map transientVars, Map args) {
        WorkflowContext context = (WorkflowContext) transientVars.get("context");
        String key = context == null ? null : context.getCaller();
        return key == null ? null : ComponentAccessor.getComponent(UserManager.class).getUserByKey(key);
    }

    /** The issue of the transient variables, else the one of the workflow entry. */
    protected Issue getIssue(Map transientVars) throws DataAccessException {
        Issue issue = (Issue) transientVars.get("issue");
        if (issue == null) {
            WorkflowEntry entry = (WorkflowEntry) transientVars.get("entry");
            try {
                issue = ComponentAccessor.getIssueManager().getIssueObjectByWorkflow(Long.valueOf(entry.getId()));
            } catch (GenericEntityException e) {
                throw new DataAccessException(e);
            }
        }
        return issue;
    }
}
