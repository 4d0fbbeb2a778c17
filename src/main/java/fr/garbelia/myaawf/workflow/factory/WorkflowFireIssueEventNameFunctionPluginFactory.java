/*
 * Backs the configuration screens of a post function that fires an issue event chosen on a form.
 * getDescriptorParams stores both the chosen event type's id and its name. getEventType looks up
 * the type by its stored name first, through ExtendedEventTypeManager, and falls back to the
 * stored id through EventTypeManager. The add and edit screens list every event type. The edit
 * screen also preselects the stored type, and the view screen shows the resolved EventType, which
 * may be null.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowFireIssueEventFunctionPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.event.type.ExtendedEventTypeManager;

import java.util.Map;

/**
 * A Velocity-enabled factory for the fire issue event by name post function.
 *
 */
public class WorkflowFireIssueEventNameFunctionPluginFactory extends
      AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {
   private static final Logger log = Logger.getLogger(WorkflowFireIssueEventFunctionPluginFactory.class);
   private static final String EVENT_TYPE = "eventType";
   /**
    * Key under which the add and edit templates receive the map returned by getEventTypesMap.
    */
   private static final String EVENT_TYPES = "eventTypes";
   private static final String EVENT_TYPE_ID = "eventTypeId";
   private static final String EVENT_TYPE_NAME = "eventTypeName";
   /**
    * Used for lookups by id, for listing every event type, and for the generic event fallback.
    */
   private final EventTypeManager eventTypeManager;
   /**
    * Used only to look up an event type by its stored name.
    */
   private final ExtendedEventTypeManager eventTypeAccessor;

   public WorkflowFireIssueEventNameFunctionPluginFactory(EventTypeManager _eventTypeManager,
		   ExtendedEventTypeManager _eventTypeAccessor) {
      this.eventTypeManager = _eventTypeManager;
      this.eventTypeAccessor = _eventTypeAccessor;
   }

   protected void getVelocityParamsForInput(Map velocityParams) {
      // The add screen has no descriptor yet, so it gets only the list of choices.
      velocityParams.put(EVENT_TYPES, getEventTypes());
   }

   protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
      getVelocityParamsForInput(velocityParams);
      EventType eventType = getEventType(descriptor);
      // An event type deleted since is left unselected.
      if (eventType != null) {
         velocityParams.put(EVENT_TYPE_ID, eventType.getId());
         velocityParams.put(EVENT_TYPE_NAME, eventType.getName());
      }
   }

   protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
      EventType eventType = getEventType(descriptor);
      // The value put here is null when neither the stored name nor the stored id resolves to an
      // event type.
      velocityParams.put(EVENT_TYPE, eventType);
   }

   public Map getDescriptorParams(Map conditionParams) {
      // A null form map yields a map holding only the generic event id, in string form.
      if (conditionParams != null) {
         EventType eventType = null;
         Map params = EasyMap.build();
         if (conditionParams.containsKey(EVENT_TYPE_ID)) {
            // A non-numeric eventTypeId makes new Long throw NumberFormatException, and that
            // exception is not caught here.
            Long eventTypeId = new Long(extractSingleParam(conditionParams, EVENT_TYPE_ID));
            eventType = eventTypeManager.getEventType(eventTypeId);
         } else {
            // When the form sends no eventTypeId, the generic event type is stored.
            eventType = eventTypeManager.getEventType(EventType.ISSUE_GENERICEVENT_ID);
         }
         // The name is stored next to the id so that getEventType can find the type by name first.
         params.putAll(EasyMap.build(EVENT_TYPE_ID, eventType.getId()));
         params.putAll(EasyMap.build(EVENT_TYPE_NAME, eventType.getName()));
         return params;
      } else {
         return EasyMap.build(EVENT_TYPE_ID, EventType.ISSUE_GENERICEVENT_ID.toString());
      }
   }

   protected Map getEventTypes() {
      return eventTypeManager.getEventTypesMap();
   }

   /**
    * Retrieve an EventType using its name in priority, falling back on its id.
    *
    * @param descriptor
    * @return
    */
   protected EventType getEventType(AbstractDescriptor descriptor) {
      if (!(descriptor instanceof FunctionDescriptor)) {
         throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
      }
      EventType eventType = null;
      FunctionDescriptor functionDescriptor = (FunctionDescriptor) descriptor;
      // A missing, empty or unknown name falls back to the stored id. A missing or non-numeric id
      // makes new Long throw NumberFormatException; it is logged and null is returned.
      String eventTypeName = (String) functionDescriptor.getArgs().get(EVENT_TYPE_NAME);
      if ((eventTypeName != null) && (!"".equals(eventTypeName))) {
         eventType = eventTypeAccessor.getEventTypeByName(eventTypeName);
      }
      if (eventType == null) {
         Long eventTypeId = null;
         try {
            eventTypeId = new Long((String) functionDescriptor.getArgs().get(EVENT_TYPE_ID));
            eventType = eventTypeManager.getEventType(eventTypeId);
         } catch (NumberFormatException e) {
            log.error("Error while converting '" + functionDescriptor.getArgs().get(EVENT_TYPE_ID) + "' to a number.",
                  e, new Object[0]);
         }
      }
      return eventType;
   }
}
