// Stand-in for the host's (JIRA) ProjectManager.
package com.atlassian.jira.project;

public interface ProjectManager {

    Project getProjectObjByKey(String key);
}
