// Stand-in for the host's (JIRA) service manager.
package com.atlassian.jira.service;

import java.util.Map;

public interface ServiceManager {

    JiraServiceContainer addService(String name, String serviceClassName, String cronExpression) throws Exception;

    void editService(Long id, String cronExpression, Map<String, String[]> params) throws Exception;

    void removeService(Long id) throws Exception;

    void refreshAll();
}
