// Stand-in for the host's (JIRA) WorklogManager.
package com.atlassian.jira.issue.worklog;

public interface WorklogManager {
}
