// Stand-in for the host's (JIRA) entity-not-found exception.
package com.atlassian.jira.bc;

public class EntityNotFoundException extends Exception {

    public EntityNotFoundException(String message) {
        super(message);
    }
}
