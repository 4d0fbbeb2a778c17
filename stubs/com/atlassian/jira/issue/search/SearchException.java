// Stand-in for the host's (JIRA) search exception.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }
}
