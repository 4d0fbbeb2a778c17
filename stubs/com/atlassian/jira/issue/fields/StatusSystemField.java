// Stand-in for the host's (JIRA) system field StatusSystemField.
package com.atlassian.jira.issue.fields;

public abstract class StatusSystemField implements Field {
}
