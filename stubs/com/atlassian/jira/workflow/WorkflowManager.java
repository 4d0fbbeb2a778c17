// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

public interface WorkflowManager {

    JiraWorkflow getWorkflow(Long projectId, String issueTypeId);

    JiraWorkflow getWorkflow(String name);

    JiraWorkflow getWorkflowClone(String name);

    JiraWorkflow getDraftWorkflow(String parentWorkflowName);
}
