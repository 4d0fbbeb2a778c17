// Stand-in for the host's (JIRA) IssueManager.
package com.atlassian.jira.issue;

public interface IssueManager {

    MutableIssue getIssueObject(Long id);
}
