// Stand-in for the host's (JIRA) indexing exception.
package com.atlassian.jira.issue.index;

public class IndexException extends Exception {

    public IndexException(String message) {
        super(message);
    }
}
