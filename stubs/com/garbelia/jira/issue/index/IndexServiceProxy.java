// Stand-in for the maker's index access: hands on to the host's issue index service.
package com.garbelia.jira.issue.index;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexingService;

public class IndexServiceProxy {

    public static void reIndex(Issue _issue) throws IndexException {
        ComponentAccessor.getComponent(IssueIndexingService.class).reIndex(_issue);
    }
}
