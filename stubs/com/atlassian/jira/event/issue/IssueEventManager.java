// Stand-in for the host's (JIRA) IssueEventManager.
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

public interface IssueEventManager {

    void dispatchEvent(Long eventTypeId, Issue issue, ApplicationUser remoteUser, boolean sendMail);
}
