/*
 * Backs the configuration screens of a condition configured with one duration per activity type:
 * comment, edit, transition and worklog. The list of types is built once in a static field and
 * drives the loops that save and display settings. getDescriptorParams writes every type, keeping
 * a submitted value only if it is non-empty and parses as a duration, and writing an empty string
 * otherwise. The edit screen shows every type, with an empty string for unset ones. The view
 * screen lists only the types that have a non-empty value.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.workflow.condition.ActivityCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Factory for {@link ActivityCondition}
 */
public class WorkflowActivityPluginFactory extends
		AbstractWorkflowPluginFactory implements WorkflowPluginConditionFactory {
	private static Logger log = Logger.getLogger(WorkflowActivityPluginFactory.class); 
	/**
	 * Created on the first call to getActivityConditionTypes and shared by every instance
	 * afterwards.
	 */
	private static List activityTypes = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForEdit(java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
	 */
	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForEdit(Map _velocityParams, AbstractDescriptor _descriptor) {
		// The edit template gets the type list as well as the current values, so it can draw a
		// field for every type.
		getVelocityParamsForInput(_velocityParams);
		_velocityParams.put("activityConditions", getActivityConditions(_descriptor, true));
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForInput(java.util.Map)
	 */
	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForInput(Map _velocityParams) {
		_velocityParams.put("activityConditionTypes", getActivityConditionTypes());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForView(java.util.Map, com.opensymphony.workflow.loader.AbstractDescriptor)
	 */
	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForView(Map _velocityParams, AbstractDescriptor _descriptor) {
		getVelocityParamsForInput(_velocityParams);
		_velocityParams.put("activityConditions", getActivityConditions(_descriptor, false));
	}

	/*
	 * (non-Javadoc)
	 * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getDescriptorParams(java.util.Map)
	 */
	@SuppressWarnings("unchecked")
	public Map getDescriptorParams(Map _conditionParams) {
		final Map descriptorParams = new HashMap();
		// The loop covers all four types, so the stored arguments always hold a key for each, even
		// for fields left blank.
		final Iterator iterator = getActivityConditionTypes().iterator();
		while(iterator.hasNext()) {
			boolean validDuration = true;
			final String activityType = (String) iterator.next();
			final String value = extractSingleParam(_conditionParams, activityType);
			
			try {
				// The result is not used, because the call serves only to check the syntax; an
				// InvalidDurationException marks the value invalid.
				DateUtils.getDuration(value);
			} catch (InvalidDurationException e) {
				log.error("invalid Duration expression", e, new Object[0]);
				validDuration = false;
			}
			// For example, an empty submission and an unparsable one both end up stored as an
			// empty string, which the view screen then leaves out.
			if(value != null && !value.equals("") && validDuration) {
				descriptorParams.put(activityType, value);
			} else {
				descriptorParams.put(activityType, "");
			}
		}
		
		return descriptorParams;
	}
	
	/**
	 * Returns the activity types
	 * 
	 * @return
	 */
	public List getActivityConditionTypes() {
		// The list is filled only while it is null, so the four types are added once per class
		// load.
		if(activityTypes == null) {
			activityTypes = new ArrayList();
			activityTypes.add(ActivityCondition.ON_COMMENT);
			activityTypes.add(ActivityCondition.ON_EDIT);
			activityTypes.add(ActivityCondition.ON_TRANSITION);
			activityTypes.add(ActivityCondition.ON_WORKGLOG);
		}
		return activityTypes;
	}

	/**
	 * Gets activity conditions
	 * @param _descriptor
	 * @param _editView 
	 * @return
	 */
	private Map getActivityConditions(AbstractDescriptor _descriptor, boolean _editView) {
		// Rejects any descriptor that is not a condition before any map is built.
		if(!(_descriptor instanceof ConditionDescriptor)) {
			throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
		}
		final ConditionDescriptor conditionDescriptor = (ConditionDescriptor) _descriptor;
		final Map activityConditions = new HashMap();
		
		final Iterator iterator = getActivityConditionTypes().iterator();
		while(iterator.hasNext()) {
			final String activityType = (String) iterator.next();
			final String value = (String) conditionDescriptor.getArgs().get(activityType);
			// For example, with a comment value of "1d" and an edit value of "", the edit view
			// returns all four types, with "" for the other three, while the view returns only the
			// comment entry.
			if(value != null && (_editView || !value.equals(""))) {
				activityConditions.put(activityType, value);
			} else {
				if(_editView) {
					activityConditions.put(activityType, ""); // if the value is missing use an empty string so that the type is kept in the display
				}
			}
		}
		
		return activityConditions;
	}
	
}
