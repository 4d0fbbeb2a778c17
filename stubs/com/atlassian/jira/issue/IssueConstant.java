// Stand-in for the host's (JIRA) issue constant (issue type, status...).
package com.atlassian.jira.issue;

public interface IssueConstant {

    String getId();

    String getName();
}
