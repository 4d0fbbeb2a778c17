// Stand-in for the host's (JIRA) ProjectManager.
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager {

    Project getProjectObj(Long id);

    Project getProjectObjByKey(String key);

    Project getProjectObjByName(String name);

    List<Project> getProjectObjects();

    long getNextId(Project project);
}
