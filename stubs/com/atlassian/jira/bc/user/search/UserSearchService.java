// Stand-in for the host's (JIRA) UserSearchService.
package com.atlassian.jira.bc.user.search;

public interface UserSearchService {
}
