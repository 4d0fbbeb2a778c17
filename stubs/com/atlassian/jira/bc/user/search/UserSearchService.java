// Stand-in for the host's (JIRA) user search service.
package com.atlassian.jira.bc.user.search;

public interface UserSearchService {
}
