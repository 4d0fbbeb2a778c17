// Stand-in for the host's (JIRA) factory of a workflow condition.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginConditionFactory extends WorkflowPluginFactory {
}
