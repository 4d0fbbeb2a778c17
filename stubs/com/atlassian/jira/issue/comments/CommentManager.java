// Stand-in for the host's (JIRA) comment manager.
package com.atlassian.jira.issue.comments;

import java.util.List;

import com.atlassian.jira.issue.Issue;

public interface CommentManager {

    /** The issue's comments, oldest first. */
    List<Comment> getComments(Issue issue);
}
