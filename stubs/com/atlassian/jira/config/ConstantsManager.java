// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

public interface ConstantsManager {
}
