// Stand-in for the host's (JIRA) IssueManager.
package com.atlassian.jira.issue;

import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;

public interface IssueManager {

    MutableIssue getIssueObjectByWorkflow(Long workflowId) throws GenericEntityException;

    MutableIssue getIssueObject(Long id);

    long getIssueCountForProject(Long projectId);

    Collection<Long> getIssueIdsForProject(Long projectId);

    List<Issue> getIssueObjects(Collection<Long> ids);
}
