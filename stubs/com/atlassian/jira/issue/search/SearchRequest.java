// Stand-in for the host's (JIRA) saved filter.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public interface SearchRequest {

    Query getQuery();
}
