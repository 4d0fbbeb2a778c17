// Stand-in for the host's (JIRA) issue priority.
package com.atlassian.jira.issue.priority;

public interface Priority {
}
