// Stand-in for the host's (JIRA) workflow: an OSWorkflow descriptor and its steps linked to statuses.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.List;

public interface JiraWorkflow {

    String getName();

    WorkflowDescriptor getDescriptor();

    StepDescriptor getLinkedStep(Status status);

    List<Status> getLinkedStatusObjects();
}
