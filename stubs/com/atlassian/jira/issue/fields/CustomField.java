// Stand-in for the host's (JIRA) custom field.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.project.Project;

import java.util.List;

public interface CustomField extends Field {

    CustomFieldType getCustomFieldType();

    boolean isInScope(Project project, List<String> issueTypeIds);
}
