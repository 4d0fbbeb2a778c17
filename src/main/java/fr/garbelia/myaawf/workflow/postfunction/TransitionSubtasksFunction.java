package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.collect.MapBuilder;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.autotransition.DefaultAutoTransitionComponentAccessor;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Progresses all subtasks with a given workflow action.
 * For example, with the action 'Close' for the function, when the parent is closed any subtasks that have yet be be closed
 * will also be closed.
 * </p>
 * <p>
 * The AutoTransitionManager is obtained from the DefaultAutoTransitionComponentAccessor.
 * It is used to get the available actions and to try to perform the transition on the subtask.
 * </p>
 * 
 */
public class TransitionSubtasksFunction extends ATransitionFunction implements FunctionProvider {

	private static final Logger log = Logger.getLogger(TransitionSubtasksFunction.class);
	
    /** A manager to perform the auto-transition. */
    protected final AutoTransitionManager autoTransitionManager;

    public TransitionSubtasksFunction(DefaultAutoTransitionComponentAccessor _autoTransitionComponentAccessor) {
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
		
		// An action id is required. A value that is not an integer makes parseInt throw
		// NumberFormatException.
		String action = (String)args.get("action");
		if (action == null)
			throw new IllegalArgumentException("Function has not been configured with a workflow action to run on subtasks");
		
		int actionId = Integer.parseInt(action);
        
        String flag = (String)args.get("flagproperty");
        String autoTransitionComment = (String)args.get("autoTransitionComment");
		// The parent's resolution id is passed as the "resolution" input, or null when the parent
		// has none.
		String resolutionId = null;
		if (issue.getResolution() != null)
			resolutionId = issue.getResolutionObject().getId();
		// Inputs and parameters carry the flag name under "flag" and the flag itself set to
		// "true". The parameters also hold the comment.
		Map additionalInputs = MapBuilder.newBuilder().add("flag", flag).add(flag, "true").add("resolution", resolutionId).toHashMap();
		Map transitionParameters = MapBuilder.newBuilder().add("flag", flag).add(flag, "true").add("comment", autoTransitionComment).toHashMap();		
		
		Collection subtasks = issue.getSubTaskObjects();		
		Iterator iter = subtasks.iterator();			
		while (iter.hasNext()) {
			MutableIssue subtask = (MutableIssue)iter.next();
			// The int action id is boxed to Integer for the lookup, so it matches only when the
			// map keys are Integer.
			Map availableActions = autoTransitionManager.getAvailableActions(subtask, additionalInputs);
			if (availableActions.containsKey(actionId)) {
				// Subtasks where the action is not available are only logged, and the rest are
				// still processed.
				transitionSubtask(subtask, getRemoteApplicationUser(), actionId, transitionParameters, additionalInputs);
			} else {
				log.warn("Action " + actionId + " does not exist for subtask " + subtask.getKey());
			}
		}
	}

	/**
     * Method containing the logic to execute the given action for the subtask.
	 */
	private void transitionSubtask(MutableIssue subtask, ApplicationUser caller, int _actionId, Map<String, Object> _transitionParameters,
	        Map<String, Object> _additionalInputs) {
		// Any exception is caught and logged, so one failing subtask does not stop the others.
		// Errors are only logged, never added to this function's errors.
		try {
			final ErrorCollection errorCollection = autoTransitionManager.tryTransition(subtask, _actionId, _transitionParameters, _additionalInputs, false);  
			if (errorCollection.hasAnyErrors()) {
				log.error("Action " + _actionId + " is not valid for subtask " + subtask.getKey());				
				printAnyErrors(subtask, errorCollection);
			}
			else {
				log.warn("Action " + _actionId + " executed for subtask " + subtask.getKey());
			}
		}
		catch (Exception _exc) {
			log.error("Action " + _actionId + " failed for subtask " + subtask.getKey(), _exc);
		}
	}

	/**
     * Prints any errors from the collection in the log file
	 */
	private void printAnyErrors(Issue subtask, ErrorCollection errorCollection) {
		// Logs the general messages first, then each field error with its field name.
		if (errorCollection.hasAnyErrors()) {			
			log.warn("Field validation error auto-transitioning subtask " + subtask.getKey() + ":");
			Iterator iter = errorCollection.getErrorMessages().iterator();
			while (iter.hasNext()) {
				String errMsg = (String)iter.next();
				log.warn("\t" + errMsg);
			}
			iter = errorCollection.getErrors().keySet().iterator();
			while (iter.hasNext()) {
				String fieldName = (String)iter.next();
				log.warn("\tField " + fieldName + ": " + errorCollection.getErrors().get(fieldName));
			}
		}
	} 
}
