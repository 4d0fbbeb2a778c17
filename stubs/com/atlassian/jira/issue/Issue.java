// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import java.sql.Timestamp;

import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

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
}
