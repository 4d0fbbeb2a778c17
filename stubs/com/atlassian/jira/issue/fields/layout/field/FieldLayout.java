// Stand-in for the host's (JIRA) field configuration.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public interface FieldLayout {

    List<FieldLayoutItem> getVisibleLayoutItems(Project project, List<String> issueTypeIds);

    List<FieldLayoutItem> getVisibleLayoutItems(ApplicationUser user, Project project, List<String> issueTypeIds);

    List<Field> getHiddenFields(Project project, List<String> issueTypeIds);

    FieldLayoutItem getFieldLayoutItem(OrderableField orderableField);
}
