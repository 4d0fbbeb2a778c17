// Stand-in for the host's (JIRA) IssueManager.
package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericEntityException;

public interface IssueManager {

    MutableIssue getIssueObject(Long id);

    MutableIssue getIssueObjectByWorkflow(Long workflowId) throws GenericEntityException;
}
