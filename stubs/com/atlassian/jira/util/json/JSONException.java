// Stand-in for the host's (JIRA) JSON exception.
package com.atlassian.jira.util.json;

public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
