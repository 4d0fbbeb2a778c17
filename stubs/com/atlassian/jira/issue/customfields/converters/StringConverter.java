// Stand-in for the host's (JIRA) string converter.
package com.atlassian.jira.issue.customfields.converters;

public interface StringConverter {
}
