// Stand-in for the maker's workflow upgrade task base: rewrites old class names of conditions, functions and validators in workflows.
package com.garbelia.jira.upgrade;

import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.ConditionalResultDescriptor;
import com.opensymphony.workflow.loader.ConditionsDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractWorkflowUpgradeTask implements PluginUpgradeTask {

    /** The argument of a class-type descriptor naming its class. */
    public static final String CLASS_NAME = "class.name";

    private final WorkflowManager workflowManager;

    private final Map<String, String> conditionsMappings = new HashMap<String, String>();

    private final Map<String, String> functionsMappings = new HashMap<String, String>();

    private final Map<String, String> validatorsMappings = new HashMap<String, String>();

    /** @param _pluginAccessor the host's plug-in accessor (the classes are named, not loaded, here) */
    public AbstractWorkflowUpgradeTask(WorkflowManager _workflowManager, PluginAccessor _pluginAccessor) {
        workflowManager = _workflowManager;
        init();
    }

    /** Fills the mappings, old class name to new. */
    protected abstract void init();

    protected Map<String, String> getConditionsMappings() {
        return conditionsMappings;
    }

    protected Map<String, String> getFunctionsMappings() {
        return functionsMappings;
    }

    protected Map<String, String> getValidatorsMappings() {
        return validatorsMappings;
    }

    /** Migrates every workflow. */
    public Collection<Message> doUpgrade() throws Exception {
        for (JiraWorkflow workflow : workflowManager.getWorkflows()) {
            migrateWorkflow(workflow);
        }
        return null;
    }

    /** Rewrites the class names the mappings hold in the workflow's descriptor, and saves it when one was. */
    @SuppressWarnings("unchecked")
    public void migrateWorkflow(JiraWorkflow _workflow) {
        WorkflowDescriptor descriptor = _workflow.getDescriptor();
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(descriptor.getInitialActions());
        actions.addAll(descriptor.getGlobalActions());
        actions.addAll(descriptor.getCommonActions().values());
        boolean changed = false;
        for (StepDescriptor step : (List<StepDescriptor>) descriptor.getSteps()) {
            actions.addAll(step.getActions());
            changed |= rewrite(step.getPreFunctions(), functionsMappings) | rewrite(step.getPostFunctions(), functionsMappings);
        }
        for (ActionDescriptor action : actions) {
            if (action.getRestriction() != null) {
                changed |= rewriteConditions(action.getRestriction().getConditions());
            }
            changed |= rewrite(action.getValidators(), validatorsMappings) | rewrite(action.getPreFunctions(), functionsMappings)
                    | rewrite(action.getPostFunctions(), functionsMappings);
            List<ResultDescriptor> results = new ArrayList<ResultDescriptor>(action.getConditionalResults());
            results.add(action.getUnconditionalResult());
            for (ResultDescriptor result : results) {
                if (result instanceof ConditionalResultDescriptor) {
                    changed |= rewriteConditions(((ConditionalResultDescriptor) result).getConditions());
                }
                changed |= result != null && (rewrite(result.getValidators(), validatorsMappings)
                        | rewrite(result.getPreFunctions(), functionsMappings) | rewrite(result.getPostFunctions(), functionsMappings));
            }
        }
        if (changed) {
            workflowManager.saveWorkflowWithoutAudit(_workflow);
        }
    }

    /** Conditions, and the conditions nested in condition groups. */
    private boolean rewriteConditions(List<?> _conditions) {
        boolean changed = false;
        for (Object condition : _conditions) {
            changed |= condition instanceof ConditionsDescriptor ? rewriteConditions(((ConditionsDescriptor) condition).getConditions())
                    : rewrite(Collections.singletonList(condition), conditionsMappings);
        }
        return changed;
    }

    /** Sets the new class name in the args of each condition, function or validator whose class.name is an old one. */
    @SuppressWarnings("unchecked")
    private static boolean rewrite(List<?> _descriptors, Map<String, String> _mappings) {
        boolean changed = false;
        for (Object descriptor : _descriptors) {
            Map<String, String> args = descriptor instanceof ConditionDescriptor ? ((ConditionDescriptor) descriptor).getArgs()
                    : descriptor instanceof FunctionDescriptor ? ((FunctionDescriptor) descriptor).getArgs()
                    : ((ValidatorDescriptor) descriptor).getArgs();
            String newName = _mappings.get(args.get(CLASS_NAME));
            if (newName != null) {
                args.put(CLASS_NAME, newName);
                changed = true;
            }
        }
        return changed;
    }
}
