// Stand-in for OSWorkflow 2.8 members that OSWorkflow 2.7.0's descriptor classes lack.
package com.opensymphony.workflow.loader;

import java.util.Map;
import java.util.WeakHashMap;

public final class DescriptorHelper {

    private static final Map<WorkflowDescriptor, String> NAMES = new WeakHashMap<WorkflowDescriptor, String>();

    private DescriptorHelper() {
    }

    /** 2.8's WorkflowDescriptor.getName(): the name the workflow was loaded under; null when none was given. */
    public static synchronized String getName(WorkflowDescriptor _descriptor) {
        return NAMES.get(_descriptor);
    }

    /** 2.8's WorkflowDescriptor.setName(String), called by whoever loads the workflow. */
    public static synchronized void setName(WorkflowDescriptor _descriptor, String _name) {
        NAMES.put(_descriptor, _name);
    }
}
