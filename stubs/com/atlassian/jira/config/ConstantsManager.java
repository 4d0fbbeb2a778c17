// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

public interface ConstantsManager {

    IssueType getIssueType(String id);
}
