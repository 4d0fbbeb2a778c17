// Stand-in for the host's (JIRA) custom field parameters.
package com.atlassian.jira.issue.customfields.view;

public interface CustomFieldParams {
}
