// Stand-in for the maker's library: searches through the host's SearchService.
package com.garbelia.jira.issue.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public final class SearchServiceProxy {

    public static IssueSearchResults search(Query _query, ApplicationUser _user, PagerFilter _pager) throws SearchException {
        SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
        return new IssueSearchResults(searchService.search(_user, _query, _pager).getIssues());
    }
}
