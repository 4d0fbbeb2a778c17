// Stand-in for the host's (JIRA) navigable field.
package com.atlassian.jira.issue.fields;

public interface NavigableField extends Field {
}
