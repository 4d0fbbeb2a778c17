// Stand-in for the maker's base of workflow functions and conditions: keeps the issue (and the original issue) of the transient variables.
package com.garbelia.jira.workflow.function;

import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.opensymphony.module.propertyset.PropertySet;

public abstract class ATransitionFunction {

    /** The transient variable under which the host hands the issue as it was before the transition's changes. */
    public static final String ORIGINAL_ISSUE_KEY = "originalissueobject";

    protected FieldManager fieldManager;
    private MutableIssue issue;
    private Issue originalIssue;

    public ATransitionFunction() {
    }

    public void init(Map transientVars, Map args, PropertySet ps) {
        fieldManager = ComponentAccessor.getFieldManager();
        issue = (MutableIssue) transientVars.get("issue");
        originalIssue = (Issue) transientVars.get(ORIGINAL_ISSUE_KEY);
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
}
