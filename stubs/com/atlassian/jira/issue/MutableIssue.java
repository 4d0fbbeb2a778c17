// Stand-in for the host's (JIRA) issue that can be changed.
package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MutableIssue extends Issue {

    void setPriority(Priority priority);

    void setComponent(Collection<ProjectComponent> components);

    void setComponentObjects(Collection<ProjectComponent> components);

    void setAffectedVersions(Collection<Version> versions);

    void setFixVersions(Collection<Version> versions);

    void setLabels(Set<Label> labels);

    void setCustomFieldValue(CustomField customField, Object value);

    /** Field id to ModifiedValue of the fields changed since the last reset. */
    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();

    void store();
}
