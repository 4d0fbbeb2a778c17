// Stand-in for OSWorkflow 2.8 members missing from 2.7.0: WorkflowDescriptor's name, ActionDescriptor.isCommon(), StepDescriptor.getCommonActions()/removeActions().
package com.opensymphony.workflow.loader;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DescriptorHelper {

    private static final Map<WorkflowDescriptor, String> NAMES = new WeakHashMap<WorkflowDescriptor, String>();

    /** 2.8's WorkflowDescriptor.getName(): the name the workflow was loaded under; null when none was given. */
    public static synchronized String getName(WorkflowDescriptor _descriptor) {
        return NAMES.get(_descriptor);
    }

    /** 2.8's WorkflowDescriptor.setName(String), called by whoever loads the workflow. */
    public static synchronized void setName(WorkflowDescriptor _descriptor, String _name) {
        NAMES.put(_descriptor, _name);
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
