// Stand-in for the host's (JIRA) issue link.
package com.atlassian.jira.issue.link;

import com.atlassian.jira.issue.Issue;

public interface IssueLink {

    IssueLinkType getIssueLinkType();

    Long getLinkTypeId();

    Issue getSourceObject();

    Issue getDestinationObject();
}
