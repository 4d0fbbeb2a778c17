// Stand-in for the host's (JIRA) system field ProjectSystemField.
package com.atlassian.jira.issue.fields;

public abstract class ProjectSystemField implements Field {
}
