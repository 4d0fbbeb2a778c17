// Stand-in for the host's (JIRA) factory that feeds a workflow module's templates and reads its form back.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

public interface WorkflowPluginFactory {

    /** The parameters for the template "input-parameters", "edit-parameters" or "view". */
    Map getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    /** The submitted form turned into the module's args. */
    Map getDescriptorParams(Map formParams);
}
