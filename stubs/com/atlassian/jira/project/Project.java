// Stand-in for the host's (JIRA) project.
package com.atlassian.jira.project;

public interface Project {

    Long getId();

    String getKey();
}
