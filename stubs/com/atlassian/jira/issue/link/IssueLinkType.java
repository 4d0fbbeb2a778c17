// Stand-in for the host's (JIRA) issue link type.
package com.atlassian.jira.issue.link;

public interface IssueLinkType {

    Long getId();

    String getName();

    String getInward();

    String getOutward();
}
