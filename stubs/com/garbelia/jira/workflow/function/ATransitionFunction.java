// Stand-in for the maker's base class of post-functions: keeps the issue and the original issue of the transition.
package com.garbelia.jira.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import java.util.Iterator;
import java.util.Map;

public abstract class ATransitionFunction {

    private MutableIssue issue;
    private Issue originalIssue;

    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        issue = (MutableIssue) transientVars.get("issue");
        originalIssue = (Issue) transientVars.get("originalissueobject");
    }

    public MutableIssue getIssue() {
        return issue;
    }

    public boolean hasOriginalIssue() {
        return originalIssue != null;
    }

    public Issue getOriginalIssue() {
        return originalIssue;
    }

    public I18nHelper getI18nBean() {
        return new I18nBean();
    }

    public ApplicationUser getRemoteApplicationUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    /** Reports the errors (field to message) to the workflow engine, which stops the transition. */
    protected void addErrors(Map errors) throws InvalidInputException {
        InvalidInputException exception = new InvalidInputException();
        for (Iterator it = errors.entrySet().iterator(); it.hasNext();) {
            Map.Entry error = (Map.Entry) it.next();
            exception.addError((String) error.getKey(), (String) error.getValue());
        }
        throw exception;
    }
}
