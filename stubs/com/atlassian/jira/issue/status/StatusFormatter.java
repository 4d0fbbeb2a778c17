// Stand-in for the host's (JIRA) status formatter.
package com.atlassian.jira.issue.status;

public interface StatusFormatter {
}
