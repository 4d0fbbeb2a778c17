// Stand-in for the host's (JIRA) modifiable issue.
package com.atlassian.jira.issue;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;

public interface MutableIssue extends Issue {

    void setComponent(Collection<ProjectComponent> components);

    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();

    void store();

    void setPriority(Priority priority);

    void setComponentObjects(Collection<ProjectComponent> components);

    void setAffectedVersions(Collection<Version> versions);

    void setFixVersions(Collection<Version> versions);

    void setLabels(Set<Label> labels);

    void setCustomFieldValue(CustomField customField, Object value);

    void setProjectId(Long projectId);

    void setProjectObject(Project project);

    void setIssueTypeId(String issueTypeId);

    void setIssueTypeObject(IssueType issueType);

    void setStatusId(String statusId);

    void setNumber(Long number);

    void setSecurityLevelId(Long securityLevelId);

    void setUpdated(Timestamp updated);
}
