// Stand-in for the host's (JIRA) workflow module factory: the template parameters and the args saved from the form.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

public interface WorkflowPluginFactory {

    Map getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    Map getDescriptorParams(Map formParams);
}
