// Stand-in for the host's (JIRA) project version.
package com.atlassian.jira.project.version;

public interface Version {
}
