// Stand-in for the host's (JIRA) WorkflowPluginFactory.
package com.atlassian.jira.plugin.workflow;

import java.util.Map;

import com.opensymphony.workflow.loader.AbstractDescriptor;

public interface WorkflowPluginFactory {

    Map getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    Map getDescriptorParams(Map formParams);
}
