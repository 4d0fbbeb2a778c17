// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;

import java.util.Collection;

import org.ofbiz.core.entity.GenericValue;

public interface Issue {

    Long getId();

    String getKey();

    Long getNumber();

    GenericValue getGenericValue();

    String getString(String name);

    Long getLong(String name);

    Project getProjectObject();

    IssueType getIssueTypeObject();

    String getIssueTypeId();

    Status getStatusObject();

    String getStatusId();

    Long getWorkflowId();

    boolean isSubTask();

    Collection<Issue> getSubTaskObjects();

    Collection<Attachment> getAttachments();

    Object getCustomFieldValue(CustomField customField);
}
