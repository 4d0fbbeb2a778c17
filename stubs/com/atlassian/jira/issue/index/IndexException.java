// Stand-in for the host's (JIRA) indexing failure.
package com.atlassian.jira.issue.index;

public class IndexException extends Exception {

    public IndexException(String _message) {
        super(_message);
    }
}
