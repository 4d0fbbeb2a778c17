// Stand-in for the host's (JIRA) attachment.
package com.atlassian.jira.issue.attachment;

public interface Attachment {
}
