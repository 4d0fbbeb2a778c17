// Stand-in for the host's (JIRA) feature manager.
package com.atlassian.jira.config;

public interface FeatureManager {
}
