// Stand-in for the host's (JIRA) system field TimeTrackingSystemField.
package com.atlassian.jira.issue.fields;

public abstract class TimeTrackingSystemField implements Field {
}
