// Stand-in for the host's (JIRA) modifiable issue.
package com.atlassian.jira.issue;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

public interface MutableIssue extends Issue {

    void setComponent(Collection<ProjectComponent> components);

    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();

    void store();

    void setProjectId(Long projectId);

    void setProjectObject(Project project);

    void setIssueTypeId(String issueTypeId);

    void setIssueTypeObject(IssueType issueType);

    void setStatusId(String statusId);

    void setNumber(Long number);

    void setSecurityLevelId(Long securityLevelId);

    void setUpdated(Timestamp updated);
}
