// Stand-in for the host's (JIRA) data access failure.
package com.atlassian.jira.exception;

public class DataAccessException extends RuntimeException {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
