// Stand-in for the host's (JIRA) service context implementation.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public class JiraServiceContextImpl implements JiraServiceContext {

    private final ApplicationUser user;

    public JiraServiceContextImpl(ApplicationUser _user) {
        user = _user;
    }

    public ApplicationUser getLoggedInApplicationUser() {
        return user;
    }
}
