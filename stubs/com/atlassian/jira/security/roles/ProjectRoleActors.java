// Stand-in for the host's (JIRA) actors of a project role in a project.
package com.atlassian.jira.security.roles;

import java.util.Set;

import com.atlassian.jira.user.ApplicationUser;

public interface ProjectRoleActors {

    Set<ApplicationUser> getUsers();
}
