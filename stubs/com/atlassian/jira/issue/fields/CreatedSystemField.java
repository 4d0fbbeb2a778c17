// Stand-in for the host's (JIRA) system field CreatedSystemField.
package com.atlassian.jira.issue.fields;

public abstract class CreatedSystemField implements Field {
}
