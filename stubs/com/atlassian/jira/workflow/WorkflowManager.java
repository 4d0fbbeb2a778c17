// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.workflow.Workflow;

public interface WorkflowManager {

    JiraWorkflow getWorkflow(Issue issue);

    Workflow makeWorkflow(ApplicationUser user);
}
