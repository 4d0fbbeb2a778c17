/*
 * Validator factory for MathValidator. Its templates get a map from custom field id to name,
 * holding only fields whose type class is exactly NumberCFType. It stores three chosen field ids
 * under MathValidator.CF_ID_PREFIX followed by "left", "right_1" and "right_2". The view screen
 * reads these three ids back from the validator descriptor and adds an id and a display name for
 * each. The edit screen combines the input choices with those view values.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.workflow.validator.MathValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowMathFunctionPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory
{
    protected final CustomFieldManager customFieldManager;
    /**
     * Key under which the id-to-name map of number fields is handed to the templates.
     */
    public static String CUSTOMFIELDS = "customFields";
    /**
     * Filled on first use by getSupportedCustomFieldType and reused afterwards.
     */
    private List supportedCustomFieldType;
    
    public WorkflowMathFunctionPluginFactory(final CustomFieldManager _customFieldManager)
    {
    	customFieldManager = _customFieldManager;
    }

    protected void getVelocityParamsForInput(Map velocityParams)
    {
    	velocityParams.put(CUSTOMFIELDS, this.getCustomFieldNumbers());
    }

    protected void getVelocityParamsForEdit(Map _velocityParams, AbstractDescriptor _descriptor)
    {
    	this.getVelocityParamsForInput(_velocityParams);
    	this.getVelocityParamsForView(_velocityParams, _descriptor);
    }
    
    protected void getVelocityParamsForView(Map _velocityParams, AbstractDescriptor _descriptor)
    {
    	// Throws IllegalArgumentException for anything but a ValidatorDescriptor, so the cast
    	// below cannot fail.
    	assertValidatorDescriptor(_descriptor);

    	ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) _descriptor;
    	
    	this.getVelocityParamsForView(_velocityParams, validatorDescriptor, "left");
    	this.getVelocityParamsForView(_velocityParams, validatorDescriptor, "right_1");
    	this.getVelocityParamsForView(_velocityParams, validatorDescriptor, "right_2");
    }    

    /**
     * A stored id that names no custom field, or a missing one, is shown as it is in place of the
     * field name.
     */
    protected void getVelocityParamsForView(Map _velocityParams, ValidatorDescriptor _validatorDescriptor, String _suffix)
    {
    	// For suffix "left", this reads the argument CF_ID_PREFIX + "left", puts the id back under
    	// that same key and puts the name under CF_NAME_PREFIX + "left".
    	String customFieldId = (String) _validatorDescriptor.getArgs().get(MathValidator.CF_ID_PREFIX + _suffix);
        CustomField customField = customFieldManager.getCustomFieldObject(customFieldId);
        _velocityParams.put(MathValidator.CF_ID_PREFIX + _suffix, customFieldId);
        _velocityParams.put(MathValidator.CF_NAME_PREFIX + _suffix, customField != null ? customField.getName() : customFieldId);
    }
    
    public Map getDescriptorParams(Map _conditionParams)
    {
    	// Only these three keys are taken from the submitted form into the validator's arguments.
    	List listParams = EasyList.build(
    			MathValidator.CF_ID_PREFIX + "left",
    			MathValidator.CF_ID_PREFIX + "right_1",
    			MathValidator.CF_ID_PREFIX + "right_2");
		return extractMultipleParams(_conditionParams, listParams);
    }

    /**
     * Throws IllegalArgumentException unless the descriptor is a ConditionDescriptor.
     */
    protected static void assertConditionDescriptor(AbstractDescriptor _descriptor)
    {
        if(!(_descriptor instanceof ConditionDescriptor))
        {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }
    }
    
	protected static void assertValidatorDescriptor(AbstractDescriptor _descriptor)
	{
		if(!(_descriptor instanceof ValidatorDescriptor))
        {
            throw new IllegalArgumentException("Descriptor must be a ValidatorDescriptor.");
        }
	}

	public Map getCustomFieldNumbers() 
    {
    	Map result = new HashMap();
    	List listCF = customFieldManager.getCustomFieldObjects();
    	Iterator iterator = listCF.iterator();
    	while(iterator.hasNext()) {
    		
    		CustomField customField = (CustomField)iterator.next();
    		CustomFieldType customFieldType = customField.getCustomFieldType();
    		
    		// contains compares Class objects with equals, so the type must be NumberCFType
    		// itself; a subclass of it is not offered. The result is a HashMap, so entries carry
    		// no order.
    		if (this.getSupportedCustomFieldType().contains(customFieldType.getClass())) result.put(customField.getId(), customField.getName());
    	}
    	
    	return result;
    }
	
	public List getSupportedCustomFieldType()
	{
		// The list is built once per factory and holds NumberCFType alone.
		if (supportedCustomFieldType == null)
		{
			supportedCustomFieldType = new ArrayList();
			supportedCustomFieldType.add(NumberCFType.class);
		}
		
		return supportedCustomFieldType;
	}
}
