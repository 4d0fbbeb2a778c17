// Stand-in for the host's (JIRA) ProjectManager.
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager {

    Project getProjectObjByKey(String key);

    Project getProjectObj(Long id);

    List<Project> getProjectObjects();

    Project getProjectObjByName(String name);

    long getNextId(Project project);
}
