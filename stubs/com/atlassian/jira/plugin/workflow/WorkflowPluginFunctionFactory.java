// Stand-in for the host's (JIRA) workflow function factory.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginFunctionFactory extends WorkflowPluginFactory {
}
