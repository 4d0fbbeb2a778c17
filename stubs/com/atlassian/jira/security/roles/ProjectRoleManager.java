// Stand-in for the host's (JIRA) ProjectRoleManager.
package com.atlassian.jira.security.roles;

import java.util.Collection;

public interface ProjectRoleManager {

    Collection<ProjectRole> getProjectRoles();
}
