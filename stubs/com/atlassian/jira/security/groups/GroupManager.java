// Stand-in for the host's (JIRA) GroupManager.
package com.atlassian.jira.security.groups;

public interface GroupManager {
}
