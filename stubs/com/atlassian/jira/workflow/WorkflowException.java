// Stand-in for the host's (JIRA) unchecked workflow failure.
package com.atlassian.jira.workflow;

public class WorkflowException extends RuntimeException {

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
