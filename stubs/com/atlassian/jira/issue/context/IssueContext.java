// Stand-in for the host's (JIRA) issue context: a project and an issue type.
package com.atlassian.jira.issue.context;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

public interface IssueContext {

    Project getProjectObject();

    IssueType getIssueTypeObject();
}
