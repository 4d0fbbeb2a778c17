// Stand-in for the host's (JIRA) UserManager.
package com.atlassian.jira.user.util;

public interface UserManager {
}
