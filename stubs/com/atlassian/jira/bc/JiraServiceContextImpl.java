// Stand-in for the host's (JIRA) service context implementation.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public class JiraServiceContextImpl implements JiraServiceContext {

    public JiraServiceContextImpl(ApplicationUser _user) {
    }
}
