// Stand-in for the host's (JIRA) system field OriginalEstimateSystemField.
package com.atlassian.jira.issue.fields;

public abstract class OriginalEstimateSystemField implements Field {
}
