// Stand-in for the host's (JIRA) system field AggregateProgressBarSystemField.
package com.atlassian.jira.issue.fields;

public abstract class AggregateProgressBarSystemField implements Field {
}
