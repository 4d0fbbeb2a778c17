// Stand-in for the host's (JIRA) WorkflowManager.
package com.atlassian.jira.workflow;

public interface WorkflowManager {
}
