/*
 * A web-item condition that shows its element only for a transition that is both recursive and
 * global. The action counts as recursive when its unconditional result targets step -1, and as
 * global when the workflow's global action list contains it.
 */
package fr.garbelia.myaawf.editor.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.Map;

public class IsRecursiveAndGlobalTransitionCondition implements Condition {

  @Override
  public void init(final Map<String, String> params) throws PluginParseException {
    // No params

  }

  @Override
  public boolean shouldDisplay(final Map<String, Object> context) {
    // Both context entries must be present; a missing one leads to a NullPointerException when it
    // is used below.
    final WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) context.get("workflowDescriptor");
    final ActionDescriptor actionDescriptor = (ActionDescriptor) context.get("actionDescriptor");

    boolean isRecursive;
    final ResultDescriptor unconditionalResult = actionDescriptor.getUnconditionalResult();

    isRecursive = (unconditionalResult.getStep() == -1);

    final boolean isGlobal = workflowDescriptor.getGlobalActions().contains(actionDescriptor);

    return isRecursive && isGlobal;
  }

}
