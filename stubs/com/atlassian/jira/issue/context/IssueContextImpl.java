// Stand-in for the host's (JIRA) issue context value.
package com.atlassian.jira.issue.context;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

public class IssueContextImpl implements IssueContext {

    private final Project project;
    private final IssueType issueType;

    public IssueContextImpl(Project project, IssueType issueType) {
        this.project = project;
        this.issueType = issueType;
    }

    /** By ids; a null id stands for any project or issue type. */
    public IssueContextImpl(Long projectId, String issueTypeId) {
        this(projectId == null ? null : ComponentAccessor.getProjectManager().getProjectObj(projectId),
                issueTypeId == null ? null : ComponentAccessor.getConstantsManager().getIssueType(issueTypeId));
    }

    public Project getProjectObject() {
        return project;
    }

    public IssueType getIssueTypeObject() {
        return issueType;
    }
}
