// Stand-in for the host's (JIRA) workflow plug-in constants.
package com.atlassian.jira.plugin.workflow;

public interface JiraWorkflowPluginConstants {

    String RESOURCE_TYPE_VELOCITY = "velocity";
}
