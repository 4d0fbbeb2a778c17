// Stand-in for the host's (JIRA) event type.
package com.atlassian.jira.event.type;

public interface EventType {

    Long ISSUE_UPDATED_ID = 2L;
    Long ISSUE_MOVED_ID = 9L;
}
