// Stand-in for the maker's auto-transition manager: finds and runs an issue's transitions through the host's workflow.
package com.garbelia.jira.common.workflow.autotransition;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.ConditionsDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutoTransitionManager {

    /** Meta-attribute of an action that may run automatically. */
    public static final String ALLOW_AUTO_TRANSITION = "allow.auto.transition";

    private static final Logger log = Logger.getLogger(AutoTransitionManager.class);

    private final WorkflowManager workflowManager;
    private final JiraAuthenticationContext authenticationContext;

    public AutoTransitionManager(WorkflowManager _workflowManager, JiraAuthenticationContext _authenticationContext) {
        workflowManager = _workflowManager;
        authenticationContext = _authenticationContext;
    }

    /** Runs the first available action whose meta-attribute allows automatic transition. */
    public void performAutoTransition(Issue _issue) {
        for (ActionDescriptor action : getAvailableActions(_issue, new HashMap()).values()) {
            if ("true".equals(action.getMetaAttributes().get(ALLOW_AUTO_TRANSITION))) {
                ErrorCollection errors = tryTransition(_issue, action.getId(), new HashMap(), new HashMap(), false);
                if (errors.hasAnyErrors()) {
                    log.warn("Auto-transition " + action.getId() + " of " + _issue.getKey() + " failed: " + errors);
                }
                return;
            }
        }
    }

    /** The actions, by id, whose conditions pass for the issue with these inputs. */
    public Map<Integer, ActionDescriptor> getAvailableActions(Issue _issue, Map _inputs) {
        WorkflowDescriptor descriptor = workflowManager.getWorkflow(_issue).getDescriptor();
        Map<Integer, ActionDescriptor> actions = new LinkedHashMap<Integer, ActionDescriptor>();
        for (int actionId : makeWorkflow().getAvailableActions(_issue.getWorkflowId().longValue(), inputs(_issue, _inputs))) {
            actions.put(Integer.valueOf(actionId), descriptor.getAction(actionId));
        }
        return actions;
    }

    /** The available actions that a FlagCondition on the input "flag" makes available. */
    public Collection<ActionDescriptor> getAvailableFlaggedActions(Issue _issue, Map _inputs) {
        List<ActionDescriptor> flagged = new ArrayList<ActionDescriptor>();
        for (ActionDescriptor action : getAvailableActions(_issue, _inputs).values()) {
            if (_inputs.get("flag") != null && action.getRestriction() != null && hasFlag(action.getRestriction().getConditions(), _inputs.get("flag"))) {
                flagged.add(action);
            }
        }
        return flagged;
    }

    /** Whether the conditions, nested ones included, hold a condition whose arg "flag" is the flag. */
    private static boolean hasFlag(List _conditions, Object _flag) {
        for (Iterator it = _conditions.iterator(); it.hasNext();) {
            Object condition = it.next();
            if (condition instanceof ConditionsDescriptor ? hasFlag(((ConditionsDescriptor) condition).getConditions(), _flag)
                    : _flag.equals(((ConditionDescriptor) condition).getArgs().get("flag"))) {
                return true;
            }
        }
        return false;
    }

    /** Checks the action is available (unless skipped), runs it and gives back the validation and workflow errors. */
    public ErrorCollection tryTransition(Issue _issue, int _actionId, Map _transitionParameters, Map _additionalInputs, boolean _skipConditions) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (!_skipConditions && !getAvailableActions(_issue, _additionalInputs).containsKey(Integer.valueOf(_actionId))) {
            errors.addErrorMessage("Action " + _actionId + " is not available for " + _issue.getKey());
            return errors;
        }
        Map inputs = inputs(_issue, _additionalInputs);
        inputs.putAll(_transitionParameters);
        try {
            makeWorkflow().doAction(_issue.getWorkflowId().longValue(), _actionId, inputs);
        } catch (InvalidInputException e) {
            errors.addErrorMessages(e.getGenericErrors());
            errors.getErrors().putAll(e.getErrors());
        } catch (WorkflowException e) {
            errors.addErrorMessage(e.getMessage());
        }
        return errors;
    }

    private Workflow makeWorkflow() {
        ApplicationUser user = authenticationContext.getLoggedInUser();
        return workflowManager.makeWorkflow(user == null ? null : user.getName());
    }

    private static Map inputs(Issue _issue, Map _inputs) {
        Map inputs = new HashMap(_inputs);
        inputs.put("issue", _issue);
        return inputs;
    }
}
