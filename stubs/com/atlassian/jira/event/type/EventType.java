// Stand-in for the host's (JIRA) issue event type and its built-in ids.
package com.atlassian.jira.event.type;

public class EventType {

    public static final Long ISSUE_UPDATED_ID = 2L;
}
