// Stand-in for the host's (JIRA) event type.
package com.atlassian.jira.event.type;

public class EventType {

    public static final Long ISSUE_UPDATED_ID = 2L;
    public static final Long ISSUE_MOVED_ID = 9L;
}
