package fr.garbelia.myaawf.workflow.condition;

import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * This condition will allow to perform transition or signal only to the Leader of the project of the issue.
 */
public class AllowLeader extends AbstractJiraCondition implements Condition {

	private final static Logger log = Logger.getLogger(AllowLeader.class);

	/**
	 * This method will be called by the Workflow Engine to decide if this action should be available or not.
	 */
	@SuppressWarnings("rawtypes")
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps)  {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
		// Retreive the caller User
		ApplicationUser callerUser = this.getCallerUser(transientVars, args);

		// retrieve the leader of the product (project)
		ApplicationUser leader = null;
		Issue issue = null;

		try {
			issue = getIssue(transientVars);
			try {
				// Retreive the Leader
				leader = issue.getProjectObject().getProjectLead();
			} catch (Exception e) {
				log.warn("Could not retrieve leader for '" + issue.getProjectObject().toString() + "' of issue '" + issue.getKey() + "'");
			}
		} catch (DataAccessException e) {
			log.warn("Could not identify Issue ...");
		}

		// If the caller is the Leader
		if ( (callerUser != null) && (leader != null) && (callerUser.equals(leader)) ) {
			return true;
		}

		return false;
	}
}
