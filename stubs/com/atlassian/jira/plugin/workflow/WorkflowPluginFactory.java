// Stand-in for the host's (JIRA) factory that configures a workflow module through its Velocity views.
package com.atlassian.jira.plugin.workflow;

import java.util.Map;

import com.opensymphony.workflow.loader.AbstractDescriptor;

public interface WorkflowPluginFactory {

    /** The parameters for the view of the resource ("input-parameters", "edit-parameters" or "view"). */
    Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    /** The descriptor args out of the submitted form. */
    Map<String, ?> getDescriptorParams(Map<String, Object> formParams);
}
