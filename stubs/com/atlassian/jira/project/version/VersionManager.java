// Stand-in for the host's (JIRA) VersionManager.
package com.atlassian.jira.project.version;

public interface VersionManager {
}
