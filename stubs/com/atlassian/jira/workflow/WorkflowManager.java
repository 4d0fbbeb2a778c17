// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.Workflow;

import org.ofbiz.core.entity.GenericValue;

public interface WorkflowManager {

    JiraWorkflow getWorkflow(Issue issue);

    JiraWorkflow getWorkflow(Long projectId, String issueTypeId);

    Workflow makeWorkflow(String userName);

    JiraWorkflow getWorkflow(GenericValue issue);

    void migrateIssueToWorkflow(MutableIssue issue, JiraWorkflow targetWorkflow, Status targetStatus);
}
