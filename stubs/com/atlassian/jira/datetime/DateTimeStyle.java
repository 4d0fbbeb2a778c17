// Stand-in for the host's (JIRA) date-time styles.
package com.atlassian.jira.datetime;

public enum DateTimeStyle {
    COMPLETE
}
