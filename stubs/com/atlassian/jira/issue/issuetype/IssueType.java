// Stand-in for the host's (JIRA) issue type.
package com.atlassian.jira.issue.issuetype;

public interface IssueType {

    String getId();
}
