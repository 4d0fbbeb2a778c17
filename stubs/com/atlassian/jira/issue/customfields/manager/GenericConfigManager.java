// Stand-in for the host's (JIRA) GenericConfigManager: stores an object per data type and key.
package com.atlassian.jira.issue.customfields.manager;

public interface GenericConfigManager {

    void update(String dataType, String key, Object obj);

    Object retrieve(String dataType, String key);
}
