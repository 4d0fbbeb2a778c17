// Stand-in for the host's (JIRA) ProjectRoleManager.
package com.atlassian.jira.security.roles;

import java.util.Collection;

import com.atlassian.jira.project.Project;

public interface ProjectRoleManager {

    Collection<ProjectRole> getProjectRoles();

    ProjectRole getProjectRole(Long id);

    ProjectRole getProjectRole(String name);

    ProjectRoleActors getProjectRoleActors(ProjectRole projectRole, Project project);
}
