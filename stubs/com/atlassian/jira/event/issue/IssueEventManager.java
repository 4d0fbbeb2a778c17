// Stand-in for the host's (JIRA) IssueEventManager.
package com.atlassian.jira.event.issue;

public interface IssueEventManager {

    void dispatchEvent(IssueEventBundle issueEventBundle);
}
