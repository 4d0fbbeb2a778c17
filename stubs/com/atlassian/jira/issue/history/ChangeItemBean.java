// Stand-in for the host's (JIRA) change history item.
package com.atlassian.jira.issue.history;

public class ChangeItemBean {

    public static final String STATIC_FIELD = "jira";

    private final String fieldType, field, from, fromString, to, toString;

    public ChangeItemBean(String _fieldType, String _field, String _from, String _fromString, String _to, String _toString) {
        fieldType = _fieldType;
        field = _field;
        from = _from;
        fromString = _fromString;
        to = _to;
        toString = _toString;
    }

    public String getFieldType() { return fieldType; }
    public String getField() { return field; }
    public String getFrom() { return from; }
    public String getFromString() { return fromString; }
    public String getTo() { return to; }
    public String getToString() { return toString; }
}
