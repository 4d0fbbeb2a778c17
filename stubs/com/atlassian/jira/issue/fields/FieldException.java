// Stand-in for the host's (JIRA) field exception.
package com.atlassian.jira.issue.fields;

public class FieldException extends Exception {

    public FieldException(String message) {
        super(message);
    }
}
