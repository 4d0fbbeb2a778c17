// Stand-in for the host's (JIRA) workflow.
package com.atlassian.jira.workflow;

import com.opensymphony.workflow.loader.WorkflowDescriptor;

public interface JiraWorkflow {

    WorkflowDescriptor getDescriptor();
}
