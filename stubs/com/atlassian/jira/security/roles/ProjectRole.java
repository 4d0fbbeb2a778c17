// Stand-in for the host's (JIRA) project role.
package com.atlassian.jira.security.roles;

public interface ProjectRole {

    Long getId();

    String getName();

    String getDescription();
}
