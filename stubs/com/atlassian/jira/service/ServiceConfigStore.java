// Stand-in for the host's (JIRA) store of service configurations.
package com.atlassian.jira.service;

import java.util.Collection;

public interface ServiceConfigStore {

    Collection<JiraServiceContainer> getAllServiceConfigs();
}
