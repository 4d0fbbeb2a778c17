// Stand-in for the maker's base of workflow functions: keeps the issue of the running transition and
// hands the host services and messages to its subclasses.
package com.garbelia.jira.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;

import java.util.Map;

public abstract class ATransitionFunction {

    protected final Logger log = Logger.getLogger(getClass());

    protected FieldManager fieldManager = ComponentAccessor.getFieldManager();

    protected CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();

    private MutableIssue issue;

    private Issue originalIssue;

    /** Keeps the issue of transient variable "issue" and the issue as it was before the transition ("originalissueobject"). */
    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        issue = (MutableIssue) transientVars.get("issue");
        originalIssue = (Issue) transientVars.get("originalissueobject");
    }

    public MutableIssue getIssue() {
        return issue;
    }

    public Issue getOriginalIssue() {
        return originalIssue;
    }

    public boolean hasOriginalIssue() {
        return originalIssue != null;
    }

    public I18nHelper getI18nBean() {
        return new I18nBean();
    }
}
