package fr.garbelia.myaawf.workflow.condition;

import com.garbelia.jira.workflow.condition.AbstractAutoActionOnlyCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * A condition that disables a transition button and a workflow operation unless the transition is an Automatic (Without User Actions) transition.
 */
public class AutoActionOnlyCondition extends AbstractAutoActionOnlyCondition {

	/**
	 * This method will be called by the Workflow Engine to decide if this action should be available or not.
	 */
	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
	    return super.passesCondition(_transientVars, _args, _ps);
	}
}
