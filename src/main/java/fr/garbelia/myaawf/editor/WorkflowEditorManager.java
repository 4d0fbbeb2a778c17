/*
 * Declares the editor's workflow reads and edits, most of them in pairs of overloads. One form
 * names the workflow by mode and name and the transition by id; the other takes an already loaded
 * JiraWorkflow and ActionDescriptor. The reads return a workflow's global actions, common actions,
 * steps or a single action. The edits move a transition to common or global, copy it to a step,
 * mark or unmark it as automatic by engine, automatic by tiers or recursive, and set up validation
 * meta; each edit is declared to throw Exception, so callers must handle any failure.
 */
package fr.garbelia.myaawf.editor;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.List;

/**
 * Reads a workflow and edits its transitions; each edit is saved through the host's workflow service.
 */
public interface WorkflowEditorManager {

	JiraWorkflow getJiraWorkflow(Issue _issue) throws IllegalArgumentException, WorkflowException;

	JiraWorkflow getJiraWorkflow(String workflowMode, String workflowName);

	/**
	 * These reads take a loaded workflow and return OSWorkflow descriptor objects, not editor
	 * beans.
	 */
	List<ActionDescriptor> getGlobalActions(JiraWorkflow _jiraWorkflow);

	List<ActionDescriptor> getCommonActions(JiraWorkflow _jiraWorkflow);

	List<StepDescriptor> getSteps(JiraWorkflow _jiraWorkflow);

	/**
	 * Looks up a single action by its transition id, the id that the string overloads below also
	 * take.
	 */
	ActionDescriptor getActionDescriptor(JiraWorkflow jiraWorkflow, int transitionId);

	void doMoveTransitionAsCommon(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doMoveTransitionAsCommon(JiraWorkflow jiraWorkflow, ActionDescriptor actionDescriptor) throws Exception;

	void moveTransitionAsCommon(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	void doMoveTransitionAsGlobal(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doMoveTransitionAsGlobal(JiraWorkflow jiraWorkflow, ActionDescriptor actionDescriptor) throws Exception;

	void moveTransitionAsGlobal(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	/**
	 * A copy needs a second target, a step: here given by id, and in the other overload as a
	 * StepDescriptor.
	 */
	void doCopyTransition(String workflowMode, String workflowName, int transitionId, int stepId) throws Exception;

	void doCopyTransition(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor, StepDescriptor _stepDecriptor)
			throws Exception;

	/**
	 * Automatic by engine, automatic by tiers and recursive each come as a qualify and unqualify
	 * pair, and each member of a pair has both overload forms.
	 */
	void doQualifyTransitionAsAutoByEngine(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doQualifyTransitionAsAutoByEngine(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	void doUnqualifyTransitionAsAutoByEngine(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doUnqualifyTransitionAsAutoByEngine(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	void doQualifyTransitionAsAutoByTiers(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doQualifyTransitionAsAutoByTiers(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	void doUnqualifyTransitionAsAutoByTiers(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doUnqualifyTransitionAsAutoByTiers(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	/**
	 * Unlike the qualify edits, validation meta setup has no matching undo in this interface.
	 */
	void doSetupValidationMeta(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doSetupValidationMeta(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	void doQualifyTransitionAsRecursive(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doQualifyTransitionAsRecursive(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;

	void doUnqualifyTransitionAsRecursive(String workflowMode, String workflowName, int transitionId) throws Exception;

	void doUnqualifyTransitionAsRecursive(JiraWorkflow jiraWorkflow, ActionDescriptor _actionDescriptor) throws Exception;
}
