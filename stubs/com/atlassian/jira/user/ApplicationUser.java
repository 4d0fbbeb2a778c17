// Stand-in for the host's (JIRA) user.
package com.atlassian.jira.user;

public interface ApplicationUser {

    String getKey();
}
