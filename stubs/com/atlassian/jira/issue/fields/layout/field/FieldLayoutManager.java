// Stand-in for the host's (JIRA) FieldLayoutManager.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.project.Project;

import org.ofbiz.core.entity.GenericValue;

public interface FieldLayoutManager {

    FieldLayout getFieldLayout(Project project, String issueTypeId);

    FieldLayout getFieldLayout(GenericValue issue);
}
