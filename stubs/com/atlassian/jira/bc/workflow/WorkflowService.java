// Stand-in for the host's (JIRA) workflow service.
package com.atlassian.jira.bc.workflow;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.workflow.JiraWorkflow;

public interface WorkflowService {

    void updateWorkflow(JiraServiceContext jiraServiceContext, JiraWorkflow workflow);
}
