// Stand-in for the host's (JIRA) workflow.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.status.Status;

import java.util.List;

public interface JiraWorkflow {

    String getName();

    List<Status> getLinkedStatusObjects();
}
