// Stand-in for the host's (JIRA) IssueFactory.
package com.atlassian.jira.issue;

public interface IssueFactory {
}
