// Stand-in for the host's (JIRA) system field CommentSystemField.
package com.atlassian.jira.issue.fields;

public abstract class CommentSystemField implements Field {
}
