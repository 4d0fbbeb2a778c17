// Stand-in for the host's (JIRA) issue operations.
package com.atlassian.jira.issue.operation;

public interface IssueOperations {

    IssueOperation CREATE_ISSUE_OPERATION = new IssueOperation() {
        public Long getId() {
            return 0L;
        }

        public String getNameKey() {
            return "admin.issue.operations.create";
        }
    };

    IssueOperation EDIT_ISSUE_OPERATION = new IssueOperation() {
        public Long getId() {
            return 1L;
        }

        public String getNameKey() {
            return "admin.issue.operations.edit";
        }
    };
}
