// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.opensymphony.workflow.Workflow;

public interface WorkflowManager {

    /** An OSWorkflow engine acting for the named user. */
    Workflow makeWorkflow(String userName);

    JiraWorkflow getWorkflow(Issue issue);
}
