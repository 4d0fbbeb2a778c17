// Stand-in for the host's (JIRA) issue operations.
package com.atlassian.jira.issue.operation;

public interface IssueOperations {

    IssueOperation EDIT_ISSUE_OPERATION = new IssueOperation() {
        public Long getId() {
            return 1L;
        }
    };
}
