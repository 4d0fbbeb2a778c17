// Stand-in for the host's (JIRA) custom field.
package com.atlassian.jira.issue.fields;

import org.ofbiz.core.entity.GenericValue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.project.Project;

import java.util.List;

public interface CustomField extends NavigableField, OrderableField {

    CustomFieldType getCustomFieldType();

    Object getValue(Issue issue);

    GenericValue getGenericValue();

    boolean isInScope(Project project, List<String> issueTypeIds);
}
