package fr.garbelia.myaawf.workflow.condition;

import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * A condition that passes only when the transient variable flagging an issue validation is set to true.
 */
public class ValidatingIssueCondition extends AbstractJiraCondition {

	public static final String VALIDATING_ISSUE_KEY = "validatingIssue";

	/**
	 * This method will be called by the Workflow Engine to decide if this action should be available or not.
	 */
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
		boolean isValidatingIssue = false;
		try {
			Object validatingIssue = transientVars.get(VALIDATING_ISSUE_KEY);
			isValidatingIssue = validatingIssue == null ? false : (Boolean) validatingIssue;
		} catch (Exception e) {}
		return isValidatingIssue;
	}
}
