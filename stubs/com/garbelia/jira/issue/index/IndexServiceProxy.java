// Stand-in for the maker's indexing helper: reindexes through the host's issue index manager.
package com.garbelia.jira.issue.index;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexManager;

public class IndexServiceProxy {

    public static void reIndex(Issue issue) throws IndexException {
        ComponentAccessor.getComponent(IssueIndexManager.class).reIndex(issue);
    }
}
