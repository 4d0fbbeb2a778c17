// Stand-in for the host's (JIRA) bundle of issue events.
package com.atlassian.jira.event.issue;

public interface IssueEventBundle {
}
