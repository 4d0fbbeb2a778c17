// Stand-in for three OSWorkflow 2.8 members that OSWorkflow 2.7.0's descriptors lack: ActionDescriptor.isCommon(),
// StepDescriptor.getCommonActions() and StepDescriptor.removeActions().
package com.opensymphony.workflow.loader;

import java.util.List;

public final class DescriptorHelper {

    private DescriptorHelper() {
    }

    /** True when the workflow holding the action keeps it among its common actions. */
    public static boolean isCommon(ActionDescriptor _action) {
        AbstractDescriptor parent = _action.getParent();
        while (parent != null && !(parent instanceof WorkflowDescriptor)) {
            parent = parent.getParent();
        }
        return parent != null && ((WorkflowDescriptor) parent).getCommonActions().get(Integer.valueOf(_action.getId())) == _action;
    }

    /** The ids of the common actions the step offers. */
    @SuppressWarnings("unchecked")
    public static List<Integer> getCommonActions(StepDescriptor _step) {
        return _step.commonActions;
    }

    /** Drops the step's actions and common action ids: the step then has no actions. */
    public static void removeActions(StepDescriptor _step) {
        _step.commonActions.clear();
        _step.actions.clear();
        _step.hasActions = false;
    }
}
