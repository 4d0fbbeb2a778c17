// Stand-in for the host's (JIRA) issue label.
package com.atlassian.jira.issue.label;

public interface Label {
}
