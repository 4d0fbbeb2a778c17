// Stand-in for the host's (JIRA) issue security helper.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.issue.Issue;

public interface IssueSecurityHelper {

    boolean securityLevelNeedsMove(Issue sourceIssue, Issue targetIssue);
}
