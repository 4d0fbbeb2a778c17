// Stand-in for the host's (JIRA) modified value of an issue field.
package com.atlassian.jira.issue;

public interface ModifiedValue {
}
