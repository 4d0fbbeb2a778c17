// Stand-in for the host's (JIRA) yes/no answer of a field.
package com.atlassian.jira.issue.fields;

public class MessagedResult {

    private final boolean result;

    public MessagedResult(boolean _result) {
        result = _result;
    }

    public boolean getResult() {
        return result;
    }
}
