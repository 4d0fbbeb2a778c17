// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

public interface Issue {

    Project getProjectObject();

    IssueType getIssueTypeObject();
}
