// Stand-in for the host's (JIRA) system field AggregateOriginalEstimateSystemField.
package com.atlassian.jira.issue.fields;

public abstract class AggregateOriginalEstimateSystemField implements Field {
}
