// Stand-in for the host's (JIRA) unchecked workflow exception.
package com.atlassian.jira.workflow;

public class WorkflowException extends RuntimeException {

    public WorkflowException(Throwable cause) {
        super(cause);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
