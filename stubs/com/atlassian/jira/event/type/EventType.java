// Stand-in for the host's (JIRA) issue event type.
package com.atlassian.jira.event.type;

public interface EventType {

    Long ISSUE_UPDATED_ID = 2L;

    Long ISSUE_GENERICEVENT_ID = 13L;

    Long getId();

    String getName();

    String getDescription();

    Long getTemplateId();
}
