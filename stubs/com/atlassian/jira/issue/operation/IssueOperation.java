// Stand-in for the host's (JIRA) issue operation.
package com.atlassian.jira.issue.operation;

public interface IssueOperation {

    Long getId();
}
