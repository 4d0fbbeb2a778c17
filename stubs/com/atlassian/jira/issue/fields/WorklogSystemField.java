// Stand-in for the host's (JIRA) system field WorklogSystemField.
package com.atlassian.jira.issue.fields;

public abstract class WorklogSystemField implements Field {
}
