// Stand-in for the host's (JIRA) custom field type.
package com.atlassian.jira.issue.customfields;

public interface CustomFieldType {
}
