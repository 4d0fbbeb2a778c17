/*
 * Backs the configuration screens of a post function whose settings are an auto-transition comment
 * and a flag property name. getDescriptorParams stores the two submitted form fields under the
 * same keys that the edit and view screens read back through WorkflowFunctionsHelper. Because keys
 * match in both directions, a value saved from the form reappears unchanged in the edit form. The
 * add screen gets no parameters, and the view screen shows exactly what the edit screen shows.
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
 * Factory for the flagged auto transition workflow post function.
 */
public class TransitionFlaggedTransitionsFunctionPluginFactory extends
    AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {

  protected WorkflowFunctionsHelper helper;

  public TransitionFlaggedTransitionsFunctionPluginFactory() {
    super();
    // The helper is taken from WorkflowFunctionsHelper.getInstance, while the argument lookups
    // below go through its static methods.
    helper = WorkflowFunctionsHelper.getInstance();
  }

  /**
   * The add form needs no preloaded data, so nothing is put.
   */
  protected void getVelocityParamsForInput(Map velocityParams) {
  }

  protected void getVelocityParamsForEdit(Map velocityParams,
      AbstractDescriptor _descriptor) {
    // Checks the descriptor type once, before any value is written into velocityParams.
    final FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
    velocityParams.put("autoTransitionComment", getAutoTransitionComment(descriptor));
    velocityParams.put("flagproperty", getAutoTransitionFlag(descriptor));
  }

  @SuppressWarnings("unchecked")
  protected void getVelocityParamsForView(Map velocityParams,
      AbstractDescriptor descriptor) {

    // View and edit templates receive the same two keys, autoTransitionComment and flagproperty.
    getVelocityParamsForEdit(velocityParams, descriptor);

  }

  @SuppressWarnings("unchecked")
  public Map getDescriptorParams(Map conditionParams) {
    // Every key read by the edit screen is written here, even when the extracted value is null.
    final Map params = new HashMap();
    // AUTO TRANSITION COMMENT
    final String transitionComment =
        extractSingleParam(conditionParams, "autoTransitionComment");
    params.put("autoTransitionComment", transitionComment);
    // FLAG PROPERTY
    final String flag = extractSingleParam(conditionParams, "flagproperty");
    params.put("flagproperty", flag);
    return params;
  }


  private String getAutoTransitionComment(AbstractDescriptor _descriptor) {
    final FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
    return WorkflowFunctionsHelper.getAutoTransitionComment(descriptor.getArgs());
  }

  private String getAutoTransitionFlag(AbstractDescriptor _descriptor) {
    final FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
    return WorkflowFunctionsHelper.getAutoTransitionFlag(descriptor.getArgs());
  }

  protected static FunctionDescriptor assertFunctionDescriptor(
      AbstractDescriptor _descriptor) {
    if (!(_descriptor instanceof FunctionDescriptor)) {
      throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    }
    return (FunctionDescriptor) _descriptor;
  }

}
