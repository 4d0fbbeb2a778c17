// Stand-in for the host's (JIRA) old and new value of a modified field.
package com.atlassian.jira.issue;

public class ModifiedValue {

    private final Object newValue;

    public ModifiedValue(Object _oldValue, Object _newValue) {
        newValue = _newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
