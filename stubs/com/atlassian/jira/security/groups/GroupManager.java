// Stand-in for the host's (JIRA) GroupManager.
package com.atlassian.jira.security.groups;

import java.util.Collection;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

public interface GroupManager {

    Collection<Group> getAllGroups();

    Group getGroup(String groupName);

    Collection<ApplicationUser> getUsersInGroup(Group group);
}
