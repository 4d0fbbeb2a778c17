// Stand-in for the host's (JIRA) system field ProgressBarSystemField.
package com.atlassian.jira.issue.fields;

public abstract class ProgressBarSystemField implements Field {
}
