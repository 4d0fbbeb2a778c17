/*
 * Edits the transitions of Jira workflows by changing their OSWorkflow descriptors in place. Each
 * operation comes in two forms: one takes a workflow mode, a workflow name and a transition id,
 * looks up the workflow and the action, and passes them to the other. The second form checks what
 * kind of action it has, then changes it. Transitions can be moved between ordinary, common and
 * global, copied onto a step, flagged for automatic execution, given meta attributes, or have
 * their unconditional result step set to -1 or back to a step. Most operations then save the same
 * edited JiraWorkflow object through WorkflowService, so every descriptor change must come before
 * that update.
 */
package fr.garbelia.myaawf.editor;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.workflow.WorkflowService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.DescriptorHelper;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state of its own beyond the three collaborators set in the constructor, so one instance
 * can serve many calls.
 */
public class WorkflowEditorManagerImpl implements WorkflowEditorManager {

	/**
	 * Used only for reads: finding a workflow by project and issue type, by name, as a live clone
	 * or as a draft.
	 */
	private WorkflowManager workflowManager;

	/**
	 * Used only for writes; each save passes the whole edited JiraWorkflow together with a fresh
	 * service context.
	 */
	private WorkflowService workflowService;

	/**
	 * Read on every save to find out which user the workflow update runs as.
	 */
	protected JiraAuthenticationContext authenticationContext;

	/**
	 * Receives its collaborators through the constructor and keeps them without any checks, so a
	 * null argument fails later, on first use.
	 */
	public WorkflowEditorManagerImpl(WorkflowManager _workflowManager,
			WorkflowService _workflowService,
			JiraAuthenticationContext _authenticationContext) {
		this.workflowManager = _workflowManager;
		this.workflowService = _workflowService;
		this.authenticationContext = _authenticationContext;
	}

	/**
	 * Builds a new context on each call from whoever is logged in at that moment, so a save is
	 * always made as the current user and never as a user stored earlier.
	 */
	public JiraServiceContext getJiraServiceContext() {
		return new JiraServiceContextImpl(this.authenticationContext
				.getLoggedInUser());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#getJiraWorkflow(com.
	 * atlassian.jira.issue.Issue)
	 */
	@Override
	public JiraWorkflow getJiraWorkflow(Issue _issue)
			throws IllegalArgumentException, WorkflowException {

		// The workflow is chosen by the pair of project and issue type, the same pair Jira uses to
		// map an issue to its workflow.
		Long projectId = _issue.getProjectObject().getId();
		String issueTypeId = _issue.getIssueTypeObject().getId();

		JiraWorkflow jiraWorkflow = workflowManager.getWorkflow(projectId,
				issueTypeId);

		// A missing mapping is reported as an IllegalArgumentException that names both ids, rather
		// than as a null result for the caller to check.
		if (jiraWorkflow == null) {
			throw new IllegalArgumentException("Cannot find workflow for project with id '" + projectId + "' and issue type with id '" + issueTypeId + "'.");
		}
		return jiraWorkflow;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.garbelia.myaawf.editor.WorkflowEditorManager#getJiraWorkflow(java.
	 * lang.String, java.lang.String)
	 */
	@Override
	public JiraWorkflow getJiraWorkflow(String workflowMode,
			String workflowName) {

		// Stays null when the manager knows no workflow by that name; the result is returned as
		// is, so callers get that null.
		JiraWorkflow workflow = null;

		// Only "live" and "draft" are special; any other mode, such as "view", falls through to a
		// plain lookup by name. A null mode throws NullPointerException here, because equals is
		// called on the mode itself.
		if (workflowMode.equals("live")) {
			workflow = this.workflowManager.getWorkflowClone(workflowName);
		} else if (workflowMode.equals("draft")) {
			workflow = this.workflowManager.getDraftWorkflow(workflowName);
		} else {
			workflow = this.workflowManager.getWorkflow(workflowName);
		}

		return workflow;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#getGlobalActions(com.atlassian
	 * .jira.workflow.JiraWorkflow)
	 */
	@Override
	public List<ActionDescriptor> getGlobalActions(JiraWorkflow _jiraWorkflow) {

		// Returns the descriptor's own list of global actions.
		return _jiraWorkflow.getDescriptor()
				.getGlobalActions();
	}

	/**
	 * Returns a list of common action descriptors (list of ActionDescriptor).
	 * 
	 * @param _jiraWorkflow
	 * @return
	 */
	public List<ActionDescriptor> getCommonActions(JiraWorkflow _jiraWorkflow) {

		// Common actions are kept in a map keyed by action id, so the values are wrapped in a new
		// list; adding to or removing from that list does not change the map.
		return new ArrayList<ActionDescriptor>(_jiraWorkflow
				.getDescriptor().getCommonActions().values());
	}

	public List<StepDescriptor> getSteps(JiraWorkflow _jiraWorkflow) {

		// Returns the descriptor's own list of steps.
		return _jiraWorkflow.getDescriptor().getSteps();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#getActionDescriptor(com
	 * .atlassian.jira.workflow.JiraWorkflow, int)
	 */
	@Override
	public ActionDescriptor getActionDescriptor(JiraWorkflow jiraWorkflow,
			int transitionId) {

		// Looks for the id through the descriptor's getAction first. Only when that finds nothing
		// is the common-action map tried, so id 11 missing from getAction becomes
		// commonActions.get(11). The result can still be null.
		ActionDescriptor actionDescriptor = jiraWorkflow.getDescriptor()
				.getAction(transitionId);

		if (actionDescriptor == null) {
			// The common-action map is keyed by Integer, so the int id is boxed before the lookup.
			Integer actionId = new Integer(transitionId);
			actionDescriptor = (ActionDescriptor) jiraWorkflow.getDescriptor()
					.getCommonActions().get(actionId);
		}

		return actionDescriptor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doMoveTransitionAsCommon(
	 * java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doMoveTransitionAsCommon(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		// The same steps are used by every overload that takes strings: resolve the workflow by
		// mode and name, resolve the action by id, then delegate.
		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode,
				workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doMoveTransitionAsCommon(jiraWorkflow, actionDescriptor);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#doMoveTransitionAsCommon(
	 * com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doMoveTransitionAsCommon(JiraWorkflow jiraWorkflow,
			ActionDescriptor actionDescriptor) throws Exception {

		// Ordinary and global actions both take the same move. A common action returns early, so
		// in that case nothing is saved.
		if (jiraWorkflow.isOrdinaryAction(actionDescriptor)) {
			moveTransitionAsCommon(jiraWorkflow, actionDescriptor);
		} else if (jiraWorkflow.isGlobalAction(actionDescriptor)) {
			// here we transform global action into common action
			moveTransitionAsCommon(jiraWorkflow, actionDescriptor);
		} else {
			// already a common transition, nothing to do
			return;
		}

		// Reached only after a move, so a workflow with an action that is already common is never
		// written again.
		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#moveTransitionAsCommon(
	 * com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void moveTransitionAsCommon(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor)
			throws Exception {

		// Changes only the descriptor and does not save; doMoveTransitionAsCommon calls
		// updateWorkflow afterwards.
		WorkflowDescriptor descriptor = jiraWorkflow.getDescriptor();

		// Get step where action is already configured for
		Collection<StepDescriptor> stepsForTransition = jiraWorkflow
				.getStepsForTransition(_actionDescriptor);

		// remove action from workflow, it canbe global or ordinary action
		descriptor.removeAction(_actionDescriptor);

		// add action as common in current descriptor
		descriptor.addCommonAction(_actionDescriptor);

		// add action to current transitions
		Iterator<StepDescriptor> iterator = stepsForTransition.iterator();
		// Each step that used the transition gets it back in two forms: the descriptor in its
		// action list and the boxed id in its list of common-action ids. Both are needed for the
		// step to treat the action as common.
		while (iterator.hasNext()) {
			StepDescriptor step = iterator.next();

			// add action to step descriptor
			step.getActions().add(_actionDescriptor);
			// set action as common for step
			DescriptorHelper.getCommonActions(step).add(
					Integer.valueOf(_actionDescriptor.getId()));
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#
	 * doMoveTransitionAsGlobal (java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doMoveTransitionAsGlobal(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		// Resolves the workflow and the action exactly as the common-move overload does.
		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode,
				workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doMoveTransitionAsGlobal(jiraWorkflow, actionDescriptor);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doMoveTransitionAsGlobal(
	 * com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doMoveTransitionAsGlobal(JiraWorkflow jiraWorkflow,
			ActionDescriptor actionDescriptor) throws Exception {

		// Global actions, and anything that is neither ordinary nor common, are left alone, and in
		// that case nothing is saved.
		if (jiraWorkflow.isOrdinaryAction(actionDescriptor)
				|| jiraWorkflow.isCommonAction(actionDescriptor)) {
			moveTransitionAsGlobal(jiraWorkflow, actionDescriptor);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#moveTransitionAsGlobal(
	 * com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void moveTransitionAsGlobal(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor)
			throws Exception {

		// Unlike the move to common, this method saves the workflow itself, at its end.
		WorkflowDescriptor descriptor = jiraWorkflow.getDescriptor();

		// The action is detached from the descriptor before it is added back as global, whatever
		// kind it was before.
		descriptor.removeAction(_actionDescriptor);

		if (jiraWorkflow.isCommonAction(_actionDescriptor)) {
			// Boxed on purpose: List.remove(Integer) removes that value, while remove(int) would
			// remove the element at that position. The same object also serves as the key for the
			// workflow's common-action map.
			Integer actionId = new Integer(_actionDescriptor.getId());

			Collection<StepDescriptor> fromSteps = jiraWorkflow
					.getStepsForTransition(_actionDescriptor);

			Iterator<StepDescriptor> iterator = fromSteps.iterator();
			while (iterator.hasNext()) {
				StepDescriptor fromStep = iterator.next();
				// Each step that referenced the common action loses both its id from the common-id
				// list and the descriptor from its own actions.
				DescriptorHelper.getCommonActions(fromStep).remove(actionId);
				fromStep.getActions().remove(_actionDescriptor);

				// A step left with neither its own nor common actions is passed to
				// DescriptorHelper.removeActions, so it is no longer treated as holding an empty
				// action set.
				if (fromStep.getActions().isEmpty()
						&& DescriptorHelper.getCommonActions(fromStep).isEmpty()) {
					DescriptorHelper.removeActions(fromStep);
				}
			}

			// Removes the action from the workflow's common-action map as well, so it no longer
			// counts as common anywhere.
			descriptor.getCommonActions().remove(actionId);
			if (descriptor.getCommonActions().isEmpty()) {
			}
		}

		// add to global
		descriptor.addGlobalAction(_actionDescriptor);

		// Saves after the action has been added as global, so the stored workflow holds the action
		// in its new place only.
		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#doCopyTransition(java.lang
	 * .String, java.lang.String, int, int)
	 */
	@Override
	public void doCopyTransition(String workflowMode, String workflowName,
			int transitionId, int stepId) throws Exception {
		// Resolves the workflow and the action as the other overloads do, and also looks up the
		// target step by its id in the same descriptor.
		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode,
				workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		StepDescriptor stepDecriptor = jiraWorkflow.getDescriptor().getStep(
				stepId);

		doCopyTransition(jiraWorkflow, actionDescriptor, stepDecriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doCopyTransition(com.atlassian
	 * .jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor,
	 * com.opensymphony.workflow.loader.StepDescriptor)
	 */
	@Override
	public void doCopyTransition(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor, StepDescriptor _stepDecriptor)
			throws Exception {

		// Only ordinary or common actions are copied; a global action is ignored and nothing is
		// saved.
		if (jiraWorkflow.isOrdinaryAction(_actionDescriptor)
				|| jiraWorkflow.isCommonAction(_actionDescriptor)) {
			copyTransition(jiraWorkflow, _actionDescriptor, _stepDecriptor);
		}

	}

	/**
	 * Adds a copy of the provided transition to the provided step.
	 * 
	 * @param jiraWorkflow
	 * @param _actionDescriptor
	 * @param _stepDecriptor
	 * @throws Exception
	 */
	public void copyTransition(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor, StepDescriptor _stepDecriptor)
			throws Exception {

		// Builds a new action from parts of the original. Only the name, the description, the view
		// with its screen id, and the results are carried over.
		WorkflowDescriptor descriptor = jiraWorkflow.getDescriptor();

		// Parameters of the transition to copy
		String name = _actionDescriptor.getName() + " - Copy";
		// The description meta attribute may be absent, in which case null is put under the same
		// key on the copy.
		String description = (String) _actionDescriptor.getMetaAttributes()
				.get("jira.description");
		String view = _actionDescriptor.getView();
		String fieldScreenId = (String) _actionDescriptor.getMetaAttributes()
				.get("jira.fieldscreen.id");
		// Both kinds of result come from the original, so the copy leads to the same destination
		// steps as the source transition.
		ResultDescriptor unconditionalResult = _actionDescriptor
				.getUnconditionalResult();
		List conditionalResults = _actionDescriptor.getConditionalResults();

		// Create new transition
		ActionDescriptor newActionDescriptor = DescriptorFactory.getFactory()
				.createActionDescriptor();

		// Set properties
		newActionDescriptor.setId(jiraWorkflow.getNextActionId());
		// The name gets a suffix, so "Resolve" becomes "Resolve - Copy".
		newActionDescriptor.setName(name);
		newActionDescriptor.getMetaAttributes().put("jira.description",
				description);

		// The view and its screen id are carried over only for a "fieldscreen" view. Putting the
		// constant first lets a null view simply fail the test.
		if ("fieldscreen".equals(view)) {
			newActionDescriptor.setView(view);
			newActionDescriptor.getMetaAttributes().put("jira.fieldscreen.id",
					fieldScreenId);
		}

		ResultDescriptor newUnconditionalResult = DescriptorFactory
				.getFactory().createResultDescriptor();

		newActionDescriptor.setUnconditionalResult(unconditionalResult);
		newActionDescriptor.getConditionalResults()
				.addAll(conditionalResults);
		// The parent is set to the step, so a later doUnqualifyTransitionAsRecursive sees a
		// StepDescriptor parent and points the result back at this step.
		newActionDescriptor.setParent(_stepDecriptor);

		// The copy goes into the step's own action list, which makes it an ordinary action of that
		// step.
		_stepDecriptor.getActions().add(newActionDescriptor);

		// Saves the workflow once the copy has been added to the step.
		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#
	 * doQualifyTransitionAsAutoByEngine(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doQualifyTransitionAsAutoByEngine(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		// Resolves the workflow and the action as the other string overloads do.
		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doQualifyTransitionAsAutoByEngine(jiraWorkflow, actionDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doQualifyTransitionAsAutoByEngine
	 * (com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doQualifyTransitionAsAutoByEngine(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {

		// Common actions are left alone and the workflow is not saved. Any other action is set to
		// run automatically and is saved.
		if (!jiraWorkflow.isCommonAction(_actionDescriptor)) {
			_actionDescriptor.setAutoExecute(true);

			workflowService.updateWorkflow(getJiraServiceContext(),
					jiraWorkflow);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#
	 * doUnqualifyTransitionAsAutoByEngine(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doUnqualifyTransitionAsAutoByEngine(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doUnqualifyTransitionAsAutoByEngine(jiraWorkflow, actionDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doUnqualifyTransitionAsAutoByEngine
	 * (com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doUnqualifyTransitionAsAutoByEngine(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {

		// No check of the action's kind is made, so any action, common ones included, has
		// automatic execution cleared, and the workflow is always saved.
		_actionDescriptor.setAutoExecute(false);

		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seefr.garbelia.myaawf.editor.WorkflowEditorManager#
	 * doQualifyTransitionAsAutoByTiers(java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doQualifyTransitionAsAutoByTiers(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doQualifyTransitionAsAutoByTiers(jiraWorkflow, actionDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doQualifyTransitionAsAutoByTiers
	 * (com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doQualifyTransitionAsAutoByTiers(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {

		// The flag is stored as the string "true" in the action's meta attributes, not as a
		// boolean field. It is set whatever kind of action this is.
		_actionDescriptor.getMetaAttributes().put("allow.auto.transition",
				"true");

		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doUnqualifyTransitionAsAutoByTiers
	 * (java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doUnqualifyTransitionAsAutoByTiers(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doUnqualifyTransitionAsAutoByTiers(jiraWorkflow, actionDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doUnqualifyTransitionAsAutoByTiers
	 * (com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doUnqualifyTransitionAsAutoByTiers(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {
		// Removes the key instead of setting it to "false"; removing a key that is not there
		// leaves the map unchanged, and the workflow is saved anyway.
		_actionDescriptor.getMetaAttributes().remove("allow.auto.transition");

		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doSetupValidationMeta(java
	 * .lang.String, java.lang.String, int)
	 */
	@Override
	public void doSetupValidationMeta(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doSetupValidationMeta(jiraWorkflow, actionDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doSetupValidationMeta(com
	 * .atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doSetupValidationMeta(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {

		// Both meta attributes come from the create-issue operation: its id as a string and its
		// name key, not a translated name.
		_actionDescriptor.getMetaAttributes().put("minyaa.jira.operation.id",
				IssueOperations.CREATE_ISSUE_OPERATION.getId().toString());
		_actionDescriptor.getMetaAttributes().put(
				"minyaa.jira.operation.name",
				IssueOperations.CREATE_ISSUE_OPERATION.getNameKey());

		workflowService.updateWorkflow(getJiraServiceContext(), jiraWorkflow);
	}

	public void doSetupValidationOnEdit(JiraWorkflow jiraWorkflow,
										ActionDescriptor _actionDescriptor) throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doQualifyTransitionAsRecursive
	 * (java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doQualifyTransitionAsRecursive(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doQualifyTransitionAsRecursive(jiraWorkflow, actionDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doQualifyTransitionAsRecursive
	 * (com.atlassian.jira.workflow.JiraWorkflow,
	 * com.opensymphony.workflow.loader.ActionDescriptor)
	 */
	@Override
	public void doQualifyTransitionAsRecursive(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {

		// Initial actions are skipped and nothing is saved. For any other action, only the
		// unconditional result is changed; conditional results keep their destination steps.
		if (!jiraWorkflow.isInitialAction(_actionDescriptor)) {
			// Transition should stay on the same step, we set return step to -1
			_actionDescriptor.getUnconditionalResult().setStep(-1);

			workflowService.updateWorkflow(getJiraServiceContext(),
					jiraWorkflow);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.garbelia.myaawf.editor.WorkflowEditorManager#doUnqualifyTransitionAsRecursive
	 * (java.lang.String, java.lang.String, int)
	 */
	@Override
	public void doUnqualifyTransitionAsRecursive(String workflowMode,
			String workflowName, int transitionId)
			throws Exception {

		JiraWorkflow jiraWorkflow = this.getJiraWorkflow(workflowMode, workflowName);

		ActionDescriptor actionDescriptor = this.getActionDescriptor(
				jiraWorkflow, transitionId);

		doUnqualifyTransitionAsRecursive(jiraWorkflow, actionDescriptor);
	}

	/**
	 * Unqualifies the provided transition as recursive
	 * 
	 * @param jiraWorkflow
	 * @param _actionDescriptor
	 * @throws Exception
	 */
	@Override
	public void doUnqualifyTransitionAsRecursive(JiraWorkflow jiraWorkflow,
			ActionDescriptor _actionDescriptor) throws Exception {

		// Initial actions are skipped and nothing is saved. For any other action, the
		// unconditional result is pointed back at a real step where one can be found.
		if (!jiraWorkflow.isInitialAction(_actionDescriptor)) {

			// this could be a transition to a "normal" action,
			// a common action
			// a global action
			AbstractDescriptor parent = _actionDescriptor.getParent();

			// An action owned by a step loops back to that step; for example, an action on step 3
			// gets result step 3.
			if (parent instanceof StepDescriptor) {

				StepDescriptor stepDescriptor = (StepDescriptor) parent;

				int stepId = stepDescriptor.getId();

				// Transition should move to the step where it is referenced
				_actionDescriptor.getUnconditionalResult().setStep(stepId);

			} else if (parent instanceof WorkflowDescriptor) {
				// we try to identify the only step that use this action as
				// common.
				// we use the #1 candidate
				List<StepDescriptor> stepUsingCommon = new ArrayList<StepDescriptor>();
				// An action whose parent is the workflow (common or global) is matched by its id
				// against every step's list of common-action ids.
				WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) parent;
				List<StepDescriptor> stepDescriptors = workflowDescriptor
						.getSteps();
				for (StepDescriptor stepDescriptor : stepDescriptors) {
					List<Integer> commonActionIds = DescriptorHelper
							.getCommonActions(stepDescriptor);
					for (Integer commonActionId : commonActionIds) {
						// Compares the boxed id with the action's int id by value; a step that
						// lists the same id twice would be added twice.
						if (commonActionId.intValue() == _actionDescriptor
								.getId()) {
							stepUsingCommon.add(stepDescriptor);
						}
					}
				}

				// The result step is set only when exactly one step is found. For id 21 used as
				// common by steps 1 and 4, there are two candidates, so the result stays as it
				// was.
				if (stepUsingCommon.size() == 1) {
					StepDescriptor stepDescriptor = stepUsingCommon.get(0);
					_actionDescriptor.getUnconditionalResult().setStep(
							stepDescriptor.getId());
				}
			}

			// Reached for any action that is not initial, including one whose result was not
			// changed.
			workflowService.updateWorkflow(getJiraServiceContext(),
					jiraWorkflow);
		}
	}

}
