// Stand-in for the host's (JIRA) issue event manager.
package com.atlassian.jira.event.issue;

public interface IssueEventManager {

    void dispatchEvent(IssueEventBundle issueEventBundle);
}
