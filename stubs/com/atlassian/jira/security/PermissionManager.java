// Stand-in for the host's (JIRA) permission manager.
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager {

    boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);

    boolean hasPermission(int permissionsId, Project project, ApplicationUser user);

    boolean hasPermission(int permissionsId, Issue issue, ApplicationUser user);
}
