// Stand-in for the host's (JIRA) IssueManager.
package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericEntityException;

public interface IssueManager {

    MutableIssue getIssueObjectByWorkflow(Long workflowId) throws GenericEntityException;

    MutableIssue getIssueObject(Long id);
}
