// Stand-in for the host's (JIRA) issue index manager.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

public interface IssueIndexManager {

    void reIndex(Issue issue) throws IndexException;
}
