// Stand-in for the host's (JIRA) GroupManager.
package com.atlassian.jira.security.groups;

import java.util.Collection;

import com.atlassian.crowd.embedded.api.Group;

public interface GroupManager {

    Collection<Group> getAllGroups();
}
