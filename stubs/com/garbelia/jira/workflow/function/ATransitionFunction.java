// Stand-in for the maker's base of workflow functions and conditions: keeps the issue (and the original issue) of the transient variables.
package com.garbelia.jira.workflow.function;

import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;
import fr.garbelia.logger.Logger;

public abstract class ATransitionFunction {

    /** The transient variable under which the host hands the issue as it was before the transition's changes. */
    public static final String ORIGINAL_ISSUE_KEY = "originalissueobject";

    protected final Logger log = Logger.getLogger(getClass());

    protected FieldManager fieldManager;
    protected CustomFieldManager customFieldManager;
    private MutableIssue issue;
    private Issue originalIssue;

    public ATransitionFunction() {
    }

    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        fieldManager = ComponentAccessor.getFieldManager();
        customFieldManager = ComponentAccessor.getCustomFieldManager();
        issue = (MutableIssue) transientVars.get("issue");
        originalIssue = (Issue) transientVars.get(ORIGINAL_ISSUE_KEY);
    }

    public MutableIssue getIssue() {
        return issue;
    }

    /** The user making the transition: the logged-in user. */
    public ApplicationUser getRemoteApplicationUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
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
}
