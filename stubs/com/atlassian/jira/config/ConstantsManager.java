// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

import java.util.Collection;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

public interface ConstantsManager {

    Status getStatus(String id);

    Status getStatusObject(String id);

    Collection<Status> getStatuses();

    IssueType getIssueType(String id);
}
