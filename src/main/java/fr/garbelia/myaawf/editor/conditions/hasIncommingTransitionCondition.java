/*
 * A web-item condition that shows its element when the step in the render context has at least one
 * incoming transition. shouldDisplay passes the workflow and step descriptors to
 * checkActionsWithResult, which goes through every action the workflow defines. For each action it
 * asks checkWithResult whether any result, conditional or unconditional, targets that step's id.
 */
package fr.garbelia.myaawf.editor.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.List;
import java.util.Map;

public class hasIncommingTransitionCondition implements Condition {

  @Override
  public void init(final Map<String, String> params) throws PluginParseException {
    // No params
  }

  @Override
  public boolean shouldDisplay(final Map<String, Object> context) {
    final WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) context.get("workflowDescriptor");
    final ActionDescriptor actionDescriptor = (ActionDescriptor) context.get("actionDescriptor");
    final StepDescriptor stepDescriptor = (StepDescriptor) context.get("stepDescriptor");
    return checkActionsWithResult(workflowDescriptor, stepDescriptor);
  }

  /**
   * Scans initial actions, then common actions, then global actions, then each step's actions, and
   * returns true on the first match. A workflow with no actions gives false.
   */
  protected boolean checkActionsWithResult(final WorkflowDescriptor _workflowDescriptor, final StepDescriptor _stepDescriptor) {
    // Es-ce que la step _stepDescriptor à une transaction entrante

    final List<ActionDescriptor> initialActions = _workflowDescriptor.getInitialActions();
    for (final ActionDescriptor initialAction : initialActions) {
      if (checkWithResult(initialAction, _stepDescriptor)) {
        return true;
      }
    }
    // Common actions are stored in a map keyed by id, so only its values are scanned.
    final Map<Integer, ActionDescriptor> commonActions = _workflowDescriptor.getCommonActions();
    for (final ActionDescriptor commonAction : commonActions.values()) {
      if (checkWithResult(commonAction, _stepDescriptor)) {
        return true;
      }
    }
    final List<ActionDescriptor> globalActions = _workflowDescriptor.getGlobalActions();
    for (final ActionDescriptor globalAction : globalActions) {
      if (checkWithResult(globalAction, _stepDescriptor)) {
        return true;
      }
    }

    final List<StepDescriptor> steps = _workflowDescriptor.getSteps();
    // A step's own actions count too, so for example an action on step 2 whose result targets step
    // 2 makes step 2 report an incoming transition.
    for (final StepDescriptor originalStep : steps) {
      final List<ActionDescriptor> stepActions = originalStep.getActions();
      for (final ActionDescriptor stepAction : stepActions) {
        if (checkWithResult(stepAction, _stepDescriptor)) {
          return true;
        }
      }
    }

    return false;
  }

  private boolean checkWithResult(final ActionDescriptor _actionDescriptor, final StepDescriptor _stepDescriptor) {
    // The conditional results come back as an untyped collection, so each element is cast to
    // ResultDescriptor.
    for (final Object o : _actionDescriptor.getConditionalResults()) {
      final ResultDescriptor resultDescriptor = (ResultDescriptor) o;
      if (resultDescriptor.getStep() == _stepDescriptor.getId()) {
        return true;
      }
    }
    // Checked after the conditional results; this assumes every action has an unconditional
    // result, because getStep is called on it directly.
    if (_actionDescriptor.getUnconditionalResult().getStep() == _stepDescriptor.getId()) {
      return true;
    }
    return false;
  }
}
