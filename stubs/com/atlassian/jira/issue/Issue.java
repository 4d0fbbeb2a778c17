// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import java.sql.Timestamp;
import java.util.Collection;

import org.ofbiz.core.entity.GenericValue;

import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface Issue {

    Long getId();

    String getKey();

    Project getProjectObject();

    IssueType getIssueTypeObject();

    Status getStatusObject();

    ApplicationUser getReporter();

    String getReporterId();

    ApplicationUser getAssignee();

    Timestamp getCreated();

    Timestamp getUpdated();

    Timestamp getDueDate();

    Timestamp getResolutionDate();

    Long getWorkflowId();

    Long getLong(String name);

    Long getNumber();

    GenericValue getGenericValue();

    String getString(String name);

    String getIssueTypeId();

    String getStatusId();

    boolean isSubTask();

    Collection<Issue> getSubTaskObjects();

    Collection<Attachment> getAttachments();

    Object getCustomFieldValue(CustomField customField);
}
