// Stand-in for the host's (JIRA) item of a field configuration screen.
package com.atlassian.jira.issue.fields.config;

public interface FieldConfigItemType {

    /** The action that edits the item. */
    String getBaseEditUrl();
}
