// Stand-in for the host's (JIRA) system field IssueLinksSystemField.
package com.atlassian.jira.issue.fields;

public abstract class IssueLinksSystemField implements Field {
}
