// Stand-in for the host's (JIRA) SubTaskManager.
package com.atlassian.jira.config;

public interface SubTaskManager {
}
