// Stand-in for the host's (JIRA) system field AggregateEstimateSystemField.
package com.atlassian.jira.issue.fields;

public abstract class AggregateEstimateSystemField implements Field {
}
