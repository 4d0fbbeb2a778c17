// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Set;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;
import org.ofbiz.core.entity.GenericValue;

public interface Issue extends IssueContext {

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

    boolean isCreated();

    Issue getParentObject();

    Collection<Issue> getSubTaskObjects();

    Timestamp getTimestamp(String name);

    Resolution getResolution();

    Resolution getResolutionObject();

    Priority getPriority();

    Collection<ProjectComponent> getComponents();

    Collection<ProjectComponent> getComponentObjects();

    Collection<Version> getAffectedVersions();

    Collection<Version> getFixVersions();

    Set<Label> getLabels();

    Object getCustomFieldValue(CustomField customField);

    GenericValue getGenericValue();

    Long getNumber();

    String getString(String name);

    String getIssueTypeId();

    String getStatusId();

    boolean isSubTask();

    Collection<Attachment> getAttachments();
}
