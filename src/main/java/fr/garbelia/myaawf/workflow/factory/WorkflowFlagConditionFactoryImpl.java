/*
 * Backs the configuration screens of a condition whose one setting is a flag string. The submitted
 * flag field is stored under the flag argument, and the edit and view screens read it back under
 * the same name.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import java.util.HashMap;
import java.util.Map;

public class WorkflowFlagConditionFactoryImpl extends AbstractWorkflowPluginFactory
      implements
         WorkflowPluginConditionFactory {

   /**
    * Both constants hold "flag", so the form field and the stored argument share one name;
    * changing only one would break the round trip between them.
    */
   public static final String VELOCITY_FLAG_PARAM = "flag";
   public static final String WORKFLOW_FLAG_PARAM = "flag";

   @Override
   protected void getVelocityParamsForInput(Map velocityParams) {
   }

   @Override
   protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
      if (!(descriptor instanceof ConditionDescriptor)) {
         throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
      }
      final ConditionDescriptor conditionDescriptor = (ConditionDescriptor) descriptor;
      // If no flag was stored, null is put for the template.
      velocityParams.put(VELOCITY_FLAG_PARAM, conditionDescriptor.getArgs().get(WORKFLOW_FLAG_PARAM));
   }

   @Override
   protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
      getVelocityParamsForEdit(velocityParams, descriptor);
   }

   @Override
   public Map getDescriptorParams(Map conditionParams) {
      final Map params = new HashMap();
      final String flag = extractSingleParam(conditionParams, VELOCITY_FLAG_PARAM);
      // A null flag is left out of the arguments, so the edit screen later receives null for it.
      if (flag != null) {
         params.put(WORKFLOW_FLAG_PARAM, flag);
      }
      return params;
   }

}
