// Stand-in for the host's (JIRA) ProjectRoleManager.
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;

public interface ProjectRoleManager {

    ProjectRole getProjectRole(Long id);

    ProjectRole getProjectRole(String name);

    ProjectRoleActors getProjectRoleActors(ProjectRole projectRole, Project project);
}
