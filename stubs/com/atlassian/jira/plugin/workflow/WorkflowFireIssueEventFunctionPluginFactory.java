// Stand-in for the host's (JIRA) factory of its fire-event post-function (named here only as a logger category).
package com.atlassian.jira.plugin.workflow;

public class WorkflowFireIssueEventFunctionPluginFactory {
}
