// Stand-in for the host's (JIRA) system field WorkRatioSystemField.
package com.atlassian.jira.issue.fields;

public abstract class WorkRatioSystemField implements Field {
}
