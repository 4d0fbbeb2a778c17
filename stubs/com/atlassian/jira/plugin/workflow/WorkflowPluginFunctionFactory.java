// Stand-in for the host's (JIRA) factory of a workflow post-function module.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginFunctionFactory extends WorkflowPluginFactory {
}
