package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.workflow.validator.FibonacciOnResolutionValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Validator factory that extends its parent's resolution settings with a numeric custom field and
 * a maximum Fibonacci value, stored as descriptor args.
 */
public class FibonacciResolutionWorkflowValidatorPluginFactory extends WorkflowResolutionValidatorPluginFactory
{
  private final CustomFieldManager customfieldManager; // customfield manager
  
  //-------------------------------------------------------------------------------------------------
  // constructor(s)
  //-------------------------------------------------------------------------------------------------
  public FibonacciResolutionWorkflowValidatorPluginFactory(ConstantsManager constantsManager, CustomFieldManager customfieldManager)
  {
    super(constantsManager);
    
    this.customfieldManager = customfieldManager;
  }

  
  

  //-------------------------------------------------------------------------------------------------
  // Getter/Setter method(s)
  //-------------------------------------------------------------------------------------------------
  protected void getVelocityParamsForInput(Map velocityParams)
  {
    super.getVelocityParamsForInput(velocityParams);
    
    // Only fields whose type is NumberCFType or a subclass of it are offered. The map is keyed by
    // custom field id, which becomes the stored customFieldSelected value.
    velocityParams.put("customFields", getCustomFieldsAsMap(getSupportedCustomFields()));
    // The input form gets the list the validator builds from the limit 1000, so the choices
    // offered match what the validator itself computes.
    velocityParams.put("fibonacciList", FibonacciOnResolutionValidator.getMaximiseFibonacciList(1000));
  }

  /**
   * Transfers values from the descriptor into velocity context parameters.
   * @param velocityParams
   * @param descriptor
   */
  protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor)
  {
    super.getVelocityParamsForEdit(velocityParams, descriptor);

    // Stored values are read through the validator's static accessors, not by key here, so the
    // form shows what the validator parses.
    velocityParams.put("customFieldSelected", getCustomFieldId(descriptor)); // customfield id
    velocityParams.put("fibonacciMaxValue", getMaximumFibonacciValue(descriptor)); // maximum limit in fibonacci
  }

  /**
   * Transfers values from the descriptor into velocity context parameters for viewing.
   *
   * @param velocityParams
   * @param descriptor
   */
  protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor)
  {
    super.getVelocityParamsForView(velocityParams, descriptor);
    
    String customFieldId = getCustomFieldId(descriptor);
    // "-1" stands for no selection. Both it and a missing arg show "Not defined" without a custom
    // field lookup, as does a field deleted since.
    if ( customFieldId != null && !customFieldId.equals("-1") ) {
      CustomField customField = customfieldManager.getCustomFieldObject(getCustomFieldId(descriptor));
      velocityParams.put("customFieldName", customField != null ? customField.getName() : "Not defined");
    }
    else {
      velocityParams.put("customFieldName", "Not defined");
    }
    velocityParams.put("fibonacciMaxValue", getMaximumFibonacciValue(descriptor)); // maximum limit in fibonacci
  }

  /**
   * This is called before the params are used to fill an empty <code>Validator</code>.
   *
   * @param _params
   * @return the descriptor parameters
   */
  public Map getDescriptorParams(Map _params)
  {
    // Only these three keys are copied from the submitted form into the descriptor args. Any other
    // request parameter is dropped.
    return extractMultipleParams(_params, EasyList.build("resolutionsSelected", "customFieldSelected", "fibonacciMaxValue"));
  }
  
  


  /**
   * Retrieves a list of supported {@link CustomField}, restricted to those which deal with {@link Number}.
   *
   * @return List containing {@link CustomField}
   */
  public List getSupportedCustomFields() {
    final List supportedCustomFieldTypes = getSupportedCustomFieldTypes();
    final List customFieldObjects = customfieldManager.getCustomFieldObjects();

    final Predicate predicate = new Predicate() {
      public boolean evaluate(Object _customField) {
        final CustomField customField = (CustomField) _customField;
        final CustomFieldType customFieldType = customField.getCustomFieldType();

        for (final Iterator iterator = supportedCustomFieldTypes.iterator(); iterator.hasNext();) {
          final Class cftClass = (Class) iterator.next();

          // isAssignableFrom also accepts subclasses, so a type extending NumberCFType is kept.
          if (cftClass.isAssignableFrom(customFieldType.getClass())) {
            return true;
          }
        }
        return false;
      }
    };
    // Sized to the full list, since at most every field passes the filter.
    final List validCustomFieldObjects = new ArrayList(customFieldObjects.size());
    CollectionUtils.select(customFieldObjects, predicate, validCustomFieldObjects);
    
    return validCustomFieldObjects;
  }

  /**
   * Method that will be used to prepare the labels and values pair for a combo box for display.
   *
   * @param _customFieldObjects List of {@link com.atlassian.jira.issue.fields.CustomField}.
   * @return Map for combo box.
   */
  public Map getCustomFieldsAsMap(List _customFieldObjects) {
    final Map result = new HashMap();

    for (Iterator iterator = _customFieldObjects.iterator(); iterator.hasNext();) {
      final CustomField customField = (CustomField) iterator.next();
      result.put(customField.getId(), customField.getName());
    }

    return result;
  }

  /**
   * Returns a list of supported {@link CustomFieldType} classes
   *
   * @return Returns a list of supported {@link CustomFieldType} classes
   */
  public List getSupportedCustomFieldTypes() {
    List customFieldTypes = null;
    if (customFieldTypes == null) {
      customFieldTypes = new ArrayList();
      customFieldTypes.add(NumberCFType.class);
    }
    return customFieldTypes;
  }

  //-------------------------------------------------------------------------------------------------
  // getter method(s)
  //-------------------------------------------------------------------------------------------------
  private String getCustomFieldId(AbstractDescriptor _descriptor)
  {
    ValidatorDescriptor descriptor = assertValidatorDescriptor(_descriptor);
    return FibonacciOnResolutionValidator.getCustomFieldId(descriptor.getArgs());
  }

  private int getMaximumFibonacciValue(AbstractDescriptor _descriptor)
  {
    ValidatorDescriptor descriptor = assertValidatorDescriptor(_descriptor);
    return FibonacciOnResolutionValidator.getMaximumFibonacciValue(descriptor.getArgs());
  }

  /**
   * Resolves each id in order. The result keeps input order and holds one entry per id, duplicates
   * included.
   */
  public List getCustomFields(List _customFieldIds) {
    final List customFields = new ArrayList();

    for(Iterator iterator = _customFieldIds.iterator(); iterator.hasNext();) {
      final String customFieldId = (String) iterator.next();
      customFields.add(customfieldManager.getCustomFieldObject(customFieldId));
    }
    
    return customFields;
  }

  
  
  
  
  //-------------------------------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------------------------------
  protected static ValidatorDescriptor assertValidatorDescriptor(final AbstractDescriptor _descriptor) {
    if (!(_descriptor instanceof ValidatorDescriptor)) {
      throw new IllegalArgumentException("Descriptor must be a ValidatorDescriptor.");
    }
    return (ValidatorDescriptor) _descriptor;
  }
}
