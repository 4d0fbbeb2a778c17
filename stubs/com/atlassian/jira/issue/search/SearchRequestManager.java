// Stand-in for the host's (JIRA) SearchRequestManager.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.user.ApplicationUser;

public interface SearchRequestManager {

    SearchRequest getSearchRequestById(ApplicationUser user, Long id);
}
