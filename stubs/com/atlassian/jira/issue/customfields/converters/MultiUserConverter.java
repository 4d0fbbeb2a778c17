// Stand-in for the host's (JIRA) converter between users and their stored strings.
package com.atlassian.jira.issue.customfields.converters;

import com.atlassian.jira.user.ApplicationUser;

public interface MultiUserConverter {

    String getString(ApplicationUser user);

    ApplicationUser getUserFromDbString(String stringValue);
}
