// Stand-in for the host's (JIRA) ModifiedValue: a field's old and new value.
package com.atlassian.jira.issue;

public class ModifiedValue {

    private final Object oldValue;
    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
