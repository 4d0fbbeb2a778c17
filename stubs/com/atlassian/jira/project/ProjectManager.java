// Stand-in for the host's (JIRA) ProjectManager.
package com.atlassian.jira.project;

public interface ProjectManager {

    Project getProjectObj(Long id);
}
