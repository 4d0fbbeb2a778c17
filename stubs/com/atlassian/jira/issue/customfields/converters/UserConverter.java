// Stand-in for the host's (JIRA) user converter.
package com.atlassian.jira.issue.customfields.converters;

public interface UserConverter {
}
