// Stand-in for the host's (Atlassian core) invalid duration exception.
package com.atlassian.core.util;

public class InvalidDurationException extends Exception {

    public InvalidDurationException(String message) {
        super(message);
    }
}
