/*
 * Wraps JIRA's EventTypeManager: each overridden interface method forwards to a delegate that
 * getEventTypeManager looks up once through ComponentAccessor and then keeps in a field. Two
 * methods add behaviour of their own. getEventTypeByName searches getEventTypes for an exact name
 * match. forceEventType writes an EventType row through the OfBizDelegator using the event's own
 * id, then clears the delegate's cache.
 */
package fr.garbelia.myaawf.event.type;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.MultiMap;

public class ExtendedEventTypeManager implements EventTypeManager {

  private final OfBizDelegator delegator;

  /**
   * Null until the first call to getEventTypeManager; a subclass can set it beforehand to supply a
   * different delegate.
   */
  protected EventTypeManager eventTypeManager;

  public ExtendedEventTypeManager(final OfBizDelegator delegator) {
    this.delegator = delegator;
  }

  /**
   * Lazily looks up the JIRA event type manager all calls are delegated to.
   *
   * @return the delegate event type manager
   */
  protected EventTypeManager getEventTypeManager() {
    if (eventTypeManager == null) {
      eventTypeManager = ComponentAccessor.getComponentOfType(EventTypeManager.class);
    }
    return eventTypeManager;
  }

  /**
   * A null name throws IllegalArgumentException. The comparison is exact and case-sensitive, the
   * first match in the delegate's iteration order is returned, and null is returned when no name
   * matches.
   */
  public EventType getEventTypeByName(final String _issueEventTypeName) {

    if (_issueEventTypeName == null) {
      throw new IllegalArgumentException("EventTypeName must not be null.");
    }
    final Iterator iterator = getEventTypes().iterator();
    while (iterator.hasNext()) {
      final EventType eventType = (EventType) iterator.next();
      if (_issueEventTypeName.equals(eventType.getName())) {
        return eventType;
      }
    }
    return null;
  }

  public void forceEventType(final EventType eventType) {

    final Map params = new HashMap();
    // An event type with a null id is ignored: nothing is written and the cache is left untouched.
    if (eventType.getId() != null) {
      params.put("id", eventType.getId());
      params.put("name", eventType.getName());
      params.put("description", eventType.getDescription());
      params.put("templateId", eventType.getTemplateId());
      // The type column is always stored as null, whatever the event type holds.
      params.put("type", null);

      // The row is inserted directly with the caller's id rather than through the delegate's
      // addEventType.
      delegator.createValue("EventType", params);
      // Clearing the cache after the insert means the next getEventTypes call cannot be answered
      // from a list cached before the new row existed.
      clearCache();
    }
  }

  @Override
  public void addEventType(final EventType eventType) {
    getEventTypeManager().addEventType(eventType);
  }

  @Override
  public void clearCache() {
    getEventTypeManager().clearCache();
  }

  @Override
  public void deleteEventType(final Long eventTypeId) {
    getEventTypeManager().deleteEventType(eventTypeId);
  }

  @Override
  public void editEventType(final Long eventTypeId, final String name, final String description, final Long templateId) {
    getEventTypeManager().editEventType(eventTypeId, name, description, templateId);
  }

  @Override
  public Map getAssociatedNotificationSchemes(final EventType eventType) {
    return getEventTypeManager().getAssociatedNotificationSchemes(eventType);
  }

  @Override
  public MultiMap getAssociatedWorkflows(final EventType eventType, final boolean statusCheck) {
    return getEventTypeManager().getAssociatedWorkflows(eventType, statusCheck);
  }

  @Override
  public EventType getEventType(final Long id) {
    return getEventTypeManager().getEventType(id);
  }

  @Override
  public Collection getEventTypes() {
    return getEventTypeManager().getEventTypes();
  }

  @Override
  public Map getEventTypesMap() {
    return getEventTypeManager().getEventTypesMap();
  }

  @Override
  public boolean isActive(final EventType eventType) {
    return getEventTypeManager().isActive(eventType);
  }

  @Override
  public boolean isEventTypeExists(final String eventTypeName) {
    return getEventTypeManager().isEventTypeExists(eventTypeName);
  }

  @Override
  public boolean isEventTypeExists(final Long eventTypeId) {
    return getEventTypeManager().isEventTypeExists(eventTypeId);
  }
}
