// Stand-in for the host's (JIRA) issue link manager.
package com.atlassian.jira.issue.link;

import java.util.List;

public interface IssueLinkManager {

    List<IssueLink> getInwardLinks(Long issueId);

    List<IssueLink> getOutwardLinks(Long issueId);
}
