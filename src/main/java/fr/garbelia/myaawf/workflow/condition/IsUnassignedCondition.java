/*
 * Passes only when the issue has no assignee, after the base ATransitionFunction has been
 * initialised with the call's variables; an invalid license makes it pass.
 */
package fr.garbelia.myaawf.workflow.condition;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * Checks if a transition is possible only if the issue does not have an assignee !
 */
public class IsUnassignedCondition extends ATransitionFunction implements Condition {

	@SuppressWarnings("rawtypes")
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
		super.init(transientVars, args, ps);
		boolean isUnassigned = false;

		// When an original issue is available its assignee is checked instead of the current
		// issue's.
		if (hasOriginalIssue()) {
			isUnassigned = (getOriginalIssue().getAssignee() == null);
		} else {
			isUnassigned = (getIssue().getAssignee() == null);
		}
		return isUnassigned;
	}
}
