// Stand-in for the host's (JIRA) WorkflowPluginValidatorFactory.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginValidatorFactory extends WorkflowPluginFactory {
}
