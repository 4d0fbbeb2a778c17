// Stand-in for the host's (JIRA) issue comment.
package com.atlassian.jira.issue.comments;

public interface Comment {
}
