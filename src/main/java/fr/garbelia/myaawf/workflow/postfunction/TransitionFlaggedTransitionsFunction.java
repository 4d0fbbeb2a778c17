/*
 * Post-function that, once the license check passes, asks the auto-transition manager for the
 * flagged actions available on the issue and tries the first one returned. The flag name comes
 * from the "flagproperty" argument and goes, mapped to "true", into both the inputs that select
 * actions and the parameters of the transition, which also carry the configured comment. init runs
 * first with the workflow inputs, before inherited helpers such as getRemoteApplicationUser and
 * addErrors are used. Errors from the attempt are logged and passed on through addErrors.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.autotransition.DefaultAutoTransitionComponentAccessor;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Progresses the first available flagged action of the issue
 * To do that we need an Issue, an ApplicationUser, an actionId, a Map of transitionParameters and a Map of additionalInputs
 * </p>
 * 
 */
public class TransitionFlaggedTransitionsFunction extends ATransitionFunction implements FunctionProvider {

	private static final Logger log = Logger.getLogger(TransitionFlaggedTransitionsFunction.class);

    /** The workflow manager. */
    protected final WorkflowManager workflowManager;

    /** A manager to perform the auto-transition. */
    protected final AutoTransitionManager autoTransitionManager;

	/**
	 * Both collaborators come in through the constructor; the auto-transition manager is taken
	 * from the accessor once and kept in a final field for every execution.
	 */
	public TransitionFlaggedTransitionsFunction(DefaultAutoTransitionComponentAccessor _autoTransitionComponentAccessor,
	        WorkflowManager _workflowManager) {
        workflowManager = _workflowManager;
        autoTransitionManager = _autoTransitionComponentAccessor.getAutoTransitionManager();
    }

    @SuppressWarnings("unchecked")
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        // If the license isn't valid the plugin will not execute the workflow function.
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }

		init(transientVars, args, ps);
		
        MutableIssue issue = (MutableIssue)transientVars.get("issue");
        
        String flag = (String)args.get("flagproperty");
        String autoTransitionComment = (String)args.get("autoTransitionComment");

		// The flag name appears twice, as the value under the key "flag" and as a key of its own
		// mapped to "true"; for a flagproperty of "approved" the map is {flag=approved,
		// approved=true}.
		Map additionalInputs = MapBuilder.newBuilder().add("flag", flag).add(flag, "true").toHashMap();
		// Carries the same flag entries plus the comment argument; these parameters go to the
		// transition itself, while additionalInputs is also used to select the actions.
		Map transitionParameters = MapBuilder.newBuilder().add("flag", flag).add(flag, "true").add("comment", autoTransitionComment).toHashMap();		
        
		Collection<ActionDescriptor> autoTransitionActions = autoTransitionManager.getAvailableFlaggedActions(issue, additionalInputs);
		// When no flagged action is available, the issue is left as it is and nothing is logged.
		if (!autoTransitionActions.isEmpty()) {
		    // Only the first action in the collection's iteration order is tried; any other
		    // available flagged actions are ignored.
		    ActionDescriptor actionDescriptor = autoTransitionActions.iterator().next();
		    int actionId = actionDescriptor.getId();
	        transitionIssue(issue, getRemoteApplicationUser(), actionId, transitionParameters, additionalInputs);
		}
	}
    
    private void transitionIssue(MutableIssue issue, ApplicationUser caller, int _actionId, Map<String, Object> _transitionParameters,
            Map<String, Object> _additionalInputs) throws InvalidInputException {
        // The last argument is passed as false; whether the attempt is reported depends only on
        // the returned error collection.
        final ErrorCollection errorCollection = autoTransitionManager.tryTransition(issue, _actionId, _transitionParameters, _additionalInputs, false);
        if (errorCollection.hasAnyErrors()) {
            log.error("Action " + _actionId + " is not valid for subtask " + issue.getKey());
            printAnyErrors(issue, errorCollection);
            // Only the per-field errors are passed to addErrors; the general messages from
            // getErrorMessages are logged but not passed on.
            addErrors(errorCollection.getErrors());
        } 
	}

	/**
     * Prints any errors from the collection in the log file
	 */
	private void printAnyErrors(Issue issue, ErrorCollection errorCollection) {
		// Repeats the caller's check, so the method logs nothing when it is given a collection
		// without errors.
		if (errorCollection.hasAnyErrors()) {			
			log.warn("Field validation error auto-transitioning subtask " + issue.getKey() + ":");
			Iterator iter = errorCollection.getErrorMessages().iterator();
			while (iter.hasNext()) {
				String errMsg = (String)iter.next();
				log.warn("\t" + errMsg);
			}
			// Second pass logs the per-field errors, one line per field name with its message.
			iter = errorCollection.getErrors().keySet().iterator();
			while (iter.hasNext()) {
				String fieldName = (String)iter.next();
				log.warn("\tField " + fieldName + ": " + errorCollection.getErrors().get(fieldName));
			}
		}
	} 
}
