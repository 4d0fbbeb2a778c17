// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;

import org.ofbiz.core.entity.GenericValue;

public interface WorkflowManager {

    JiraWorkflow getWorkflow(Long projectId, String issueTypeId);

    JiraWorkflow getWorkflow(Issue issue);

    JiraWorkflow getWorkflow(GenericValue issue);

    void migrateIssueToWorkflow(MutableIssue issue, JiraWorkflow targetWorkflow, Status targetStatus);
}
