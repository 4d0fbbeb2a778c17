/*
 * Backs the configuration screens of a validator whose single setting is a required count, stored
 * as selectedCount. getDescriptorParams copies that form field into the validator arguments. The
 * edit and view screens read it back through AVersionSelectionValidator.getRequiredCount. If
 * parsing the count throws WorkflowException, they show -1 instead, so an unreadable setting is
 * visible rather than breaking the screen.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.workflow.validator.AVersionSelectionValidator;

import java.util.Map;

public class VersionSelectionWorkflowPluginFactory extends
		AbstractWorkflowPluginFactory implements
		WorkflowPluginValidatorFactory {

	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForInput(Map velocityParams) {
		// nothing
	}

	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForEdit(Map velocityParams,
			AbstractDescriptor descriptor) {
		getVelocityParamsForInput(velocityParams);
		// A count that cannot be read appears here as -1, not as 0.
		velocityParams.put("selectedCount", getRequiredCount(descriptor));
	}

	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForView(Map velocityParams,
			AbstractDescriptor descriptor) {
		velocityParams.put("selectedCount", getRequiredCount(descriptor));
	}

	@SuppressWarnings("unchecked")
	public Map getDescriptorParams(Map _params) {
		// selectedCount is the only key written, and it is the one getRequiredCount reads back.
		return extractMultipleParams(_params, EasyList.build("selectedCount"));
	}

	protected Integer getRequiredCount(AbstractDescriptor _descriptor) {
		// Throws IllegalArgumentException for any descriptor that is not a validator.
		if (!(_descriptor instanceof ValidatorDescriptor)) {
			throw new IllegalArgumentException("Descriptor must be a ValidatorDescriptor.");
		}
		final ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) _descriptor;
		int requiredCount = 0;
		try {
			requiredCount = AVersionSelectionValidator.getRequiredCount(validatorDescriptor.getArgs());
		} catch (WorkflowException e) {
			e.printStackTrace();
			// Returns -1 rather than letting the exception reach the screen, so the page still
			// renders and the -1 marks the bad setting.
			requiredCount = -1;
		}
		return requiredCount;
	}

}
