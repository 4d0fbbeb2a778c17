// Stand-in for the host's (JIRA) CustomFieldType.
package com.atlassian.jira.issue.customfields;

public interface CustomFieldType {
}
