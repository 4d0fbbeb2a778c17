// Stand-in for the host's (JIRA) user filter manager.
package com.atlassian.jira.user;

public interface UserFilterManager {
}
