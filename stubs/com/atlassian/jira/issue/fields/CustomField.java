// Stand-in for the host's (JIRA) custom field.
package com.atlassian.jira.issue.fields;

import java.util.List;

import org.ofbiz.core.entity.GenericValue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.Project;

public interface CustomField extends NavigableField, OrderableField {

    CustomFieldType getCustomFieldType();

    Object getValue(Issue issue);

    GenericValue getGenericValue();

    boolean isInScope(Project project, List<String> issueTypeIds);

    List<FieldConfigScheme> getConfigurationSchemes();
}
