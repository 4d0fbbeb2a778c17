package fr.garbelia.myaawf.workflow.condition;

import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.issue.CompatibilityHelper;

import java.util.Map;

/**
 * This method will allow to perform transition or signal to any Reporter of an issue
 */
public class AllowReporter extends AbstractJiraCondition {
	
	   private final static Logger log = Logger.getLogger(AllowReporter.class);

	/**
	 * This method will be called by the Workflow Engine to decide if this action should be available or not.
	 */
	@SuppressWarnings("rawtypes")
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
		// Retreive the caller User
		ApplicationUser caller = this.getCallerUser(transientVars, args);

		// Retreive the Reporter
		ApplicationUser reporter = null;
	    Issue issue = null;
	    try {
	        issue = getIssue(transientVars);
	        try {
	            reporter = CompatibilityHelper.toApplicationUser(issue.getReporter());
	        } catch (Exception e) {
	            log.warn("Could not retrieve Reporter with id '" + issue.getReporterId() + "' of issue '" + issue.getKey() + "'");
	        }
	    } catch (DataAccessException e) {
	        log.warn("Could not identify Issue ...");
	    }

		// If the reporter is the same than the caller, returns true
		if ( (caller != null) && (reporter != null) && (caller.getKey().equals(reporter.getKey()))) {
			return true;
		}

		return false;
	}
}
