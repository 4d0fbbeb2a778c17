// Stand-in for the host's (JIRA) field layout item.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutItem {
}
