// Stand-in for the host's (JIRA) unchecked data access exception.
package com.atlassian.jira.exception;

public class DataAccessException extends RuntimeException {

    public DataAccessException(Throwable cause) {
        super(cause);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
