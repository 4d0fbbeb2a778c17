// Stand-in for the host's (JIRA) system field TimeEstimateSystemField.
package com.atlassian.jira.issue.fields;

public abstract class TimeEstimateSystemField implements Field {
}
