// Stand-in for the host's (JIRA) custom field.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public interface CustomField extends Field {

    CustomFieldType getCustomFieldType();
}
