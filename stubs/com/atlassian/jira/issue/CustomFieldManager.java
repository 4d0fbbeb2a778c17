// Stand-in for the host's (JIRA) CustomFieldManager.
package com.atlassian.jira.issue;

public interface CustomFieldManager {
}
