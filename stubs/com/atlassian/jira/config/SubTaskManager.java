// Stand-in for the host's (JIRA) sub-task manager.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.Issue;

import java.util.Collection;

public interface SubTaskManager {

    boolean isSubTasksEnabled();

    boolean isSubTask(Issue issue);

    Collection<Issue> getSubTaskObjects(Issue issue);
}
