// Stand-in for the host's (JIRA) service context.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraServiceContext {

    ApplicationUser getLoggedInApplicationUser();
}
