// Stand-in for the host's (JIRA) IssueLinkManager.
package com.atlassian.jira.issue.link;

import java.util.List;

public interface IssueLinkManager {

    List<IssueLink> getOutwardLinks(Long sourceIssueId);

    List<IssueLink> getInwardLinks(Long destinationIssueId);
}
