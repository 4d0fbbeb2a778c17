// Stand-in for the host's (JIRA) issue constant (status, issue type, ...).
package com.atlassian.jira.issue;

public interface IssueConstant {

    String getId();

    String getName();

    Long getSequence();
}
