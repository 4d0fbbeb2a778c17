// Stand-in for the host's (JIRA) editable workflow: a name over an OSWorkflow descriptor.
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.DescriptorHelper;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConfigurableJiraWorkflow implements JiraWorkflow {

    private final String name;

    private final WorkflowDescriptor descriptor;

    public ConfigurableJiraWorkflow(String _name, WorkflowDescriptor _descriptor) {
        name = _name;
        descriptor = _descriptor;
        DescriptorHelper.setName(_descriptor, _name);
    }

    public String getName() {
        return name;
    }

    public WorkflowDescriptor getDescriptor() {
        return descriptor;
    }

    /** The step whose jira.status.id meta-attribute names the status. */
    @SuppressWarnings("unchecked")
    public StepDescriptor getLinkedStep(Status status) {
        for (StepDescriptor step : (List<StepDescriptor>) descriptor.getSteps()) {
            if (status.getId().equals(step.getMetaAttributes().get("jira.status.id"))) {
                return step;
            }
        }
        return null;
    }

    /** The statuses of the steps, by their jira.status.id meta-attribute. */
    @SuppressWarnings("unchecked")
    public List<Status> getLinkedStatusObjects() {
        List<Status> statuses = new ArrayList<Status>();
        for (StepDescriptor step : (List<StepDescriptor>) descriptor.getSteps()) {
            statuses.add(ComponentAccessor.getConstantsManager().getStatusObject((String) step.getMetaAttributes().get("jira.status.id")));
        }
        return statuses;
    }

    public boolean isInitialAction(ActionDescriptor action) {
        return descriptor.getInitialActions().contains(action);
    }

    public boolean isGlobalAction(ActionDescriptor action) {
        return descriptor.getGlobalActions().contains(action);
    }

    public boolean isCommonAction(ActionDescriptor action) {
        return descriptor.getCommonActions().containsKey(Integer.valueOf(action.getId()));
    }

    public boolean isOrdinaryAction(ActionDescriptor action) {
        return !isInitialAction(action) && !isGlobalAction(action) && !isCommonAction(action);
    }

    /** Global actions leave every step; common ones the steps naming their id; others the steps holding them. */
    @SuppressWarnings("unchecked")
    public Collection<StepDescriptor> getStepsForTransition(ActionDescriptor action) {
        List<StepDescriptor> steps = new ArrayList<StepDescriptor>();
        for (StepDescriptor step : (List<StepDescriptor>) descriptor.getSteps()) {
            if (isGlobalAction(action)
                    || (isCommonAction(action) ? DescriptorHelper.getCommonActions(step).contains(Integer.valueOf(action.getId()))
                            : step.getActions().contains(action))) {
                steps.add(step);
            }
        }
        return steps;
    }

    /** One more than the highest action id in the workflow. */
    @SuppressWarnings("unchecked")
    public int getNextActionId() {
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(descriptor.getInitialActions());
        actions.addAll(descriptor.getGlobalActions());
        actions.addAll(descriptor.getCommonActions().values());
        for (StepDescriptor step : (List<StepDescriptor>) descriptor.getSteps()) {
            actions.addAll(step.getActions());
        }
        int max = 0;
        for (ActionDescriptor action : actions) {
            max = Math.max(max, action.getId());
        }
        return max + 1;
    }
}
