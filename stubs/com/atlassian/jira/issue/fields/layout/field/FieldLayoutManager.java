// Stand-in for the host's (JIRA) FieldLayoutManager.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutManager {
}
