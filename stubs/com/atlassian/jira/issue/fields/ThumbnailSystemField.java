// Stand-in for the host's (JIRA) system field ThumbnailSystemField.
package com.atlassian.jira.issue.fields;

public abstract class ThumbnailSystemField implements Field {
}
