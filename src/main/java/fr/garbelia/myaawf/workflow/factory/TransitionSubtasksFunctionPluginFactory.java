/*
 * Backs the configuration screens of a post function that transitions sub-tasks, configured by a
 * comment, a transition action id and a flag property name. getDescriptorParams stores the three
 * form fields autoTransitionComment, action and flagproperty in the function arguments. The edit
 * screen reads those same three keys back through WorkflowFunctionsHelper, and the view screen
 * reuses the edit screen. The add screen gets no parameters.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Factory for the sub-tasks auto transition workflow post function.
 */
public class TransitionSubtasksFunctionPluginFactory extends
    AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {

  protected void getVelocityParamsForInput(Map velocityParams) {
  }

  @SuppressWarnings("unchecked")
  protected void getVelocityParamsForEdit(Map velocityParams,
      AbstractDescriptor descriptor) {
    // The type check comes before the first put, so a wrong descriptor leaves velocityParams
    // unchanged.
    if (!(descriptor instanceof FunctionDescriptor)) {
      throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    }

    velocityParams.put("autoTransitionComment", getAutoTransitionComment(descriptor));
    velocityParams.put("flagproperty", getAutoTransitionFlag(descriptor));
    // The action key carries the id of the transition to apply, and it uses the same name as the
    // form field read in getDescriptorParams.
    velocityParams.put("action", getTransitionActionId(descriptor));
  }

  protected void getVelocityParamsForView(Map velocityParams,
      AbstractDescriptor descriptor) {
    getVelocityParamsForEdit(velocityParams, descriptor);
  }

  public Map getDescriptorParams(Map conditionParams) {
    // Builds the stored argument map from the three submitted fields, each put in even if its
    // value is null.
    final Map params = new HashMap();

    final String transitionComment = extractSingleParam(conditionParams, "autoTransitionComment");
    params.put("autoTransitionComment", transitionComment);

    final String actionId = extractSingleParam(conditionParams, "action");
    params.put("action", actionId);

    final String flag = extractSingleParam(conditionParams, "flagproperty");
    params.put("flagproperty", flag);

    return params;
  }

  private String getTransitionActionId(AbstractDescriptor _descriptor) {
    final FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
    return WorkflowFunctionsHelper.getTransitionActionId(descriptor.getArgs());
  }

  private String getAutoTransitionComment(AbstractDescriptor _descriptor) {
    final FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
    return WorkflowFunctionsHelper.getAutoTransitionComment(descriptor.getArgs());
  }

  private String getAutoTransitionFlag(AbstractDescriptor _descriptor) {
    final FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
    return WorkflowFunctionsHelper.getAutoTransitionFlag(descriptor.getArgs());
  }

  /**
   * Each private getter repeats the check, so each getter can be called on its own.
   */
  protected static FunctionDescriptor assertFunctionDescriptor(
      AbstractDescriptor _descriptor) {
    if (!(_descriptor instanceof FunctionDescriptor)) {
      throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    }
    return (FunctionDescriptor) _descriptor;
  }

}
