/*
 * Passes when the issue shows no recent activity, by negating ActivityCondition evaluated with the
 * same arguments.
 */
package fr.garbelia.myaawf.workflow.condition;

import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * Condition checking if the inactivity of an Issue is higher than a given
 * value.
 */
public class InactivityCondition extends AbstractJiraCondition {

	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
		ActivityCondition activityCondition = new ActivityCondition();
		// With no delay configured ActivityCondition returns false, so this condition then passes.
		return !activityCondition.passesCondition(_transientVars, _args, _ps);
	}

}
