// Stand-in for the host's (JIRA) workflow.
package com.atlassian.jira.workflow;

import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.Collection;

public interface JiraWorkflow {

    String getName();

    WorkflowDescriptor getDescriptor();

    boolean isInitialAction(ActionDescriptor action);

    boolean isGlobalAction(ActionDescriptor action);

    boolean isCommonAction(ActionDescriptor action);

    boolean isOrdinaryAction(ActionDescriptor action);

    Collection<StepDescriptor> getStepsForTransition(ActionDescriptor action);

    int getNextActionId();
}
