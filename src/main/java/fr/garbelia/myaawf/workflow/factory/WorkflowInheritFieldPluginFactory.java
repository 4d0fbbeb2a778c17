/*
 * Workflow function factory for InheritCustomFieldFromParentFunction. It gives the Velocity
 * templates the custom fields that can be chosen and those already chosen, and keeps the submitted
 * "customFieldsSelected" value as the descriptor argument. A field can be chosen when its type is
 * neither CalculatedCFType nor a subclass of it. Stored choices are read back as ids through
 * InheritCustomFieldFromParentFunction.getCustomFieldIds and then resolved to fields by the custom
 * field manager.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaawf.workflow.postfunction.InheritCustomFieldFromParentFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class WorkflowInheritFieldPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory
{
    private final CustomFieldManager customfieldManager;
        
    public WorkflowInheritFieldPluginFactory(CustomFieldManager _customfieldManager)
    {
        customfieldManager = _customfieldManager;
    }

    protected void getVelocityParamsForInput(Map velocityParams)
    {
        // The input screen gets a read-only view of the choosable fields, recomputed on each call.
        velocityParams.put("customFields", Collections.unmodifiableCollection(this.getCustomFields()));
    }

    protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor)
    {
        // The edit screen shows the input choices plus the fields already stored in the
        // descriptor.
        this.getVelocityParamsForInput(velocityParams);
        velocityParams.put("customFieldsSelected", this.getCustomFields(this.getCustomFieldIds(descriptor)));
    }

    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor)
    {
        velocityParams.put("customFieldsSelected", this.getCustomFields(this.getCustomFieldIds(descriptor)));
    }

    public Map getDescriptorParams(Map conditionParams)
    {
        // Only the "customFieldsSelected" entry of the submitted form is carried into the
        // function's arguments.
        return extractMultipleParams(conditionParams, EasyList.build("customFieldsSelected"));
    }
    
    /**
     * Throws IllegalArgumentException for a descriptor that is not a FunctionDescriptor, then
     * reads the custom field ids from its arguments.
     */
    private List getLinkTypeIds(AbstractDescriptor descriptor)
    {
        if(!(descriptor instanceof FunctionDescriptor))
        {
            throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
        }
        else
        {
            FunctionDescriptor validatorDescriptor = (FunctionDescriptor)descriptor;
            List customFieldIds = InheritCustomFieldFromParentFunction.getCustomFieldIds(validatorDescriptor.getArgs());
            return customFieldIds;
        }
    }
    
    private List getCustomFieldIds(AbstractDescriptor _descriptor)
    {
    	// Throws IllegalArgumentException unless the descriptor is a FunctionDescriptor.
    	FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);
        return InheritCustomFieldFromParentFunction.getCustomFieldIds(descriptor.getArgs());
    }

    public List getCustomFields()
    {
    	final List unsupportedCustomFieldTypes = this.getUnsupportedCustomFieldTypes();
    	
    	List customFieldObjects = customfieldManager.getCustomFieldObjects();

    	// isAssignableFrom rejects a field when its type's class is an unsupported class or any
    	// subclass of one, so a type extending CalculatedCFType is left out too.
    	Predicate predicate = new Predicate(){
    		
    		public boolean evaluate(Object _customField) {

    			CustomField customField = (CustomField)_customField;
    			CustomFieldType customFieldType = customField.getCustomFieldType();
    			
				Iterator iterator = unsupportedCustomFieldTypes.iterator();
				while(iterator.hasNext()) {
					Class cftClass = (Class)iterator.next();
					if(cftClass.isAssignableFrom(customFieldType.getClass()))
						return false;
				}
				
				return true;
    		}
    	};

    	// Accepted fields go into a new list in the manager's order, and the manager's own list is
    	// left as it was.
    	List validCustomFieldObjects = new ArrayList(customFieldObjects.size());
    	CollectionUtils.select(customFieldObjects, predicate, validCustomFieldObjects);
    	return validCustomFieldObjects;
    }
    
    public List getUnsupportedCustomFieldTypes()
    {
    	List unsupportedCustomFieldType = null;
    	
    	if (unsupportedCustomFieldType == null) {
    		// A new list holding only CalculatedCFType is built on every call.
    		unsupportedCustomFieldType = new ArrayList();
    		
    		unsupportedCustomFieldType.add(CalculatedCFType.class);
		}
    	
    	return unsupportedCustomFieldType;
    }
    
    /**
     * One entry per id, in id order, holding whatever the manager returns for that id.
     */
    public List getCustomFields(List _customFieldIds)
    {
        List customFields = new ArrayList();
        Iterator iterator = _customFieldIds.iterator();
        while(iterator.hasNext()) 
        {
            String customFieldId = (String)iterator.next();
            customFields.add(customfieldManager.getCustomFieldObject(customFieldId));
        }

        return customFields;
    }
    
    /**
     * Performs the cast once the type is checked, and throws IllegalArgumentException for any
     * other descriptor type.
     */
    protected static FunctionDescriptor assertFunctionDescriptor(AbstractDescriptor _descriptor) 
    {
    	if (!(_descriptor instanceof FunctionDescriptor))
    	{
    		throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    	}
    	else
    	{
    		return (FunctionDescriptor)_descriptor;
    	}
    }
}
