// Stand-in for the host's (JIRA) custom field input helper.
package com.atlassian.jira.issue.customfields.searchers.transformer;

public interface CustomFieldInputHelper {
}
