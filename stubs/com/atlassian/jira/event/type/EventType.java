// Stand-in for the host's (JIRA) event type.
package com.atlassian.jira.event.type;

public class EventType {

    public static final Long ISSUE_UPDATED_ID = 2L;
    public static final Long ISSUE_MOVED_ID = 9L;
    public static final Long ISSUE_GENERICEVENT_ID = 13L;

    private final Long id;
    private final String name;
    private final String description;
    private final Long templateId;

    public EventType(Long id, String name, String description, Long templateId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.templateId = templateId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Long getTemplateId() {
        return templateId;
    }
}
