// Stand-in for the host's (JIRA) store of custom field values.
package com.atlassian.jira.issue.customfields.persistence;

public interface CustomFieldValuePersister {
}
