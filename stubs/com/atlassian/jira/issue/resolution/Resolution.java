// Stand-in for the host's (JIRA) resolution.
package com.atlassian.jira.issue.resolution;

public interface Resolution {

    String getId();
}
