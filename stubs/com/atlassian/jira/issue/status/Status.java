// Stand-in for the host's (JIRA) issue status.
package com.atlassian.jira.issue.status;

public interface Status {

    String getId();
}
