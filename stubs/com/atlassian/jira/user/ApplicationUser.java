// Stand-in for the host's (JIRA) user.
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public interface ApplicationUser {

    String getKey();

    String getDisplayName();

    String getName();

    User getDirectoryUser();
}
