// Stand-in for the host's (JIRA) application user.
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public interface ApplicationUser {

    String getName();

    String getDisplayName();

    User getDirectoryUser();
}
