// Stand-in for the host's (JIRA) worklog manager.
package com.atlassian.jira.issue.worklog;

import java.util.List;

import com.atlassian.jira.issue.Issue;

public interface WorklogManager {

    /** The issue's worklogs, oldest first. */
    List<Worklog> getByIssue(Issue issue);
}
