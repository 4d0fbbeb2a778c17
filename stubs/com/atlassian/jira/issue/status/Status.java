// Stand-in for the host's (JIRA) issue status.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstant;

public interface Status extends IssueConstant {
}
