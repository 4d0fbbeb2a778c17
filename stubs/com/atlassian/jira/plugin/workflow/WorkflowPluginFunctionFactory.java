// Stand-in for the host's (JIRA) factory of a post-function's configuration.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginFunctionFactory extends WorkflowPluginFactory {
}
