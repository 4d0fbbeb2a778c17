// Stand-in for the host's (JIRA) workflow exception.
package com.atlassian.jira.workflow;

public class WorkflowException extends RuntimeException {

    public WorkflowException(String message) {
        super(message);
    }
}
