// Stand-in for the host's (JIRA) system field IssueTypeSystemField.
package com.atlassian.jira.issue.fields;

public abstract class IssueTypeSystemField implements Field {
}
