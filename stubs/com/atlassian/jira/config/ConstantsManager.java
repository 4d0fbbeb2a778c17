// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

public interface ConstantsManager {

    String ISSUE_TYPE_CONSTANT_TYPE = "IssueType";
    String STATUS_CONSTANT_TYPE = "Status";

    IssueType getIssueType(String id);

    Status getStatusObject(String id);

    IssueConstant getConstantByNameIgnoreCase(String constantType, String name);

    Collection<IssueConstant> getConstantObjects(String constantType);
}
