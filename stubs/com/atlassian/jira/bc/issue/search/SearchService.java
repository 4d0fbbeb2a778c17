// Stand-in for the host's (JIRA) SearchService.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

/**
 * Declares only search; JIRA's SearchService also declares query parsing, validation and JQL
 * string methods.
 */
public interface SearchService {

    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException;
}
