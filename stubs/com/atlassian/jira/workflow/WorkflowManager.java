// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.opensymphony.workflow.Workflow;

public interface WorkflowManager {

    JiraWorkflow getWorkflow(Issue issue);

    JiraWorkflow getWorkflow(Long projectId, String issueTypeId);

    JiraWorkflow getWorkflow(String name);

    JiraWorkflow getWorkflowClone(String name);

    JiraWorkflow getDraftWorkflow(String parentWorkflowName);

    Workflow makeWorkflow(String userName);
}
