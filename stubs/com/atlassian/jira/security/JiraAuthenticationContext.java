// Stand-in for the host's (JIRA) JiraAuthenticationContext.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraAuthenticationContext {

    ApplicationUser getUser();

    ApplicationUser getLoggedInUser();

    void setLoggedInUser(ApplicationUser user);
}
