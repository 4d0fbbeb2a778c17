// Stand-in for the host's (JIRA) system field TimeSpentSystemField.
package com.atlassian.jira.issue.fields;

public abstract class TimeSpentSystemField implements Field {
}
