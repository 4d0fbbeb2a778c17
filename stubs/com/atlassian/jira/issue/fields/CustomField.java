// Stand-in for the host's (JIRA) custom field.
package com.atlassian.jira.issue.fields;

public interface CustomField {

    String getId();

    String getName();
}
