// Stand-in for the host's (JIRA) project.
package com.atlassian.jira.project;

import com.atlassian.jira.user.ApplicationUser;

public interface Project {

    Long getId();

    String getKey();

    String getName();

    ApplicationUser getProjectLead();
}
