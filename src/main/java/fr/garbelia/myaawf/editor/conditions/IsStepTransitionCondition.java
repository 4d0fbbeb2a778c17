/*
 * A web-item condition that shows its element only for an ordinary step transition. Such an action
 * is not in the workflow's global or initial action lists, and DescriptorHelper does not report it
 * as common.
 */
package fr.garbelia.myaawf.editor.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.DescriptorHelper;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.Map;

public class IsStepTransitionCondition implements Condition {

  @Override
  public void init(final Map<String, String> params) throws PluginParseException {
    // No params
  }

  @Override
  public boolean shouldDisplay(final Map<String, Object> context) {
    final WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor) context.get("workflowDescriptor");
    final ActionDescriptor actionDescriptor = (ActionDescriptor) context.get("actionDescriptor");

    final boolean isGlobal = workflowDescriptor.getGlobalActions().contains(actionDescriptor);
    final boolean isInitial = workflowDescriptor.getInitialActions().contains(actionDescriptor);
    final boolean isCommon = DescriptorHelper.isCommon(actionDescriptor);

    // Any one of the three flags being true is enough to hide the element.
    return !(isGlobal || isCommon || isInitial);
  }

}
