// Stand-in for the maker's index service proxy: hands the issue on to the host's indexing service.
package com.garbelia.jira.issue.index;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexingService;

public final class IndexServiceProxy {

    private IndexServiceProxy() {
    }

    public static void reIndex(Issue issue) throws IndexException {
        ComponentAccessor.getComponent(IssueIndexingService.class).reIndex(issue);
    }
}
