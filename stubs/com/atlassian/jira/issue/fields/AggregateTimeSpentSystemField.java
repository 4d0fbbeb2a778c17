// Stand-in for the host's (JIRA) system field AggregateTimeSpentSystemField.
package com.atlassian.jira.issue.fields;

public abstract class AggregateTimeSpentSystemField implements Field {
}
