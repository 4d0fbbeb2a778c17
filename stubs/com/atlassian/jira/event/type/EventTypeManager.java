// Stand-in for the host's (JIRA) EventTypeManager.
package com.atlassian.jira.event.type;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.MultiMap;

public interface EventTypeManager {

    Collection<EventType> getEventTypes();

    Map<Long, EventType> getEventTypesMap();

    EventType getEventType(Long id);

    boolean isActive(EventType eventType);

    MultiMap getAssociatedWorkflows(EventType eventType, boolean statusCheck);

    Map<Long, String> getAssociatedNotificationSchemes(EventType eventType);

    void addEventType(EventType eventType);

    void editEventType(Long eventTypeId, String name, String description, Long templateId);

    void deleteEventType(Long eventTypeId);

    boolean isEventTypeExists(String eventTypeName);

    boolean isEventTypeExists(Long eventTypeId);

    void clearCache();
}
