// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

import java.util.Collection;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;

public interface ConstantsManager {

    String ISSUE_TYPE_CONSTANT_TYPE = "IssueType";
    String STATUS_CONSTANT_TYPE = "Status";

    Status getStatus(String id);

    Status getStatusObject(String id);

    Collection<Status> getStatuses();

    IssueType getIssueType(String id);

    IssueConstant getConstantByNameIgnoreCase(String constantType, String name);

    Collection<IssueConstant> getConstantObjects(String constantType);

    Resolution getResolution(String id);

    Collection<Resolution> getResolutions();
}
