// Stand-in for the host's (JIRA) user manager.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

public interface UserManager {

    ApplicationUser getUserByKey(String key);

    ApplicationUser getUserByName(String userName);
}
