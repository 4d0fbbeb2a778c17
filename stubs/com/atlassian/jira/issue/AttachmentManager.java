// Stand-in for the host's (JIRA) attachment manager.
package com.atlassian.jira.issue;

public interface AttachmentManager {

    void moveAttachments(Issue issue, String newIssueKey);
}
