// Stand-in for the host's (JIRA) registered service.
package com.atlassian.jira.service;

public interface JiraServiceContainer {

    Long getId();

    String getServiceClass();
}
