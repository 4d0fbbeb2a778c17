// Stand-in for the host's (JIRA) Version.
package com.atlassian.jira.project.version;

public interface Version {
}
