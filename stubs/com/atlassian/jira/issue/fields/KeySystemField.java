// Stand-in for the host's (JIRA) system field KeySystemField.
package com.atlassian.jira.issue.fields;

public abstract class KeySystemField implements Field {
}
