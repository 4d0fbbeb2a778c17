// Stand-in for the host's (JIRA) system field SubTaskSystemField.
package com.atlassian.jira.issue.fields;

public abstract class SubTaskSystemField implements Field {
}
