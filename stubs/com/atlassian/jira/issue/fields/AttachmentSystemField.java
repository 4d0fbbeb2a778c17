// Stand-in for the host's (JIRA) system field AttachmentSystemField.
package com.atlassian.jira.issue.fields;

public abstract class AttachmentSystemField implements Field {
}
