package fr.garbelia.myaawf.workflow.factory;

import com.garbelia.jira.issue.field.CompatibilityFieldHelper;
import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.ReadOnlyCFType;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldException;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.workflow.condition.PatternCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Condition factory whose descriptor holds a field id, a regular expression pattern and the negate
 * and passedIfNull flags. Only text-like fields are offered.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PatternConditionWorkflowPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginConditionFactory
{
  private final static Logger log = Logger.getLogger(PatternConditionWorkflowPluginFactory.class);
  
  protected final ConstantsManager constantsManager; // constant manager
  protected final FieldManager fieldManager; // field manager
  protected final CustomFieldManager customFieldManager; // customfield manager
  // Static and filled on first use by getSupportedCustomFieldType, so every instance shares one
  // list.
  protected static List supportedCustomFieldType = null;   // supported customfield type
  protected List unsupportedCustomFieldType = null; // unsupported customfield type
  
  //-------------------------------------------------------------------------------------------------
  // constructor(s)
  //-------------------------------------------------------------------------------------------------
  /**
   * @param _constantsManager
   * @param _customFieldManager
   * @param _fieldManager
   */
  public PatternConditionWorkflowPluginFactory( ConstantsManager _constantsManager, final CustomFieldManager _customFieldManager, final FieldManager _fieldManager)
  {
    constantsManager    =  _constantsManager    ;
    customFieldManager  =  _customFieldManager  ;
    fieldManager       =  _fieldManager       ;
  }

  

  
  
  //-------------------------------------------------------------------------------------------------
  // getter/setter method
  //-------------------------------------------------------------------------------------------------
  /**
   * This is called before the params are used to fill an empty condition descriptor.
   */
  public Map<String, ?> getDescriptorParams(Map<String, Object> functionParams)
  {
    Map<String, ?> descriptorParams = extractMultipleParams(functionParams, 
                                                            EasyList.build("fieldId","regExpPattern","negate","passedIfNull")
                                                           );
    // customFieldId is always stored as null. getSelectedField still reads it when fieldId is
    // absent.
    descriptorParams.put("customFieldId", null);
    return descriptorParams;
  }

  /**
   * Transfers values from the descriptor into velocity context parameters.
   *
   * @param velocityParams
   * @param descriptor
   */
  protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor)
  {
    // Order matters: input sets negate and passedIfNull to FALSE, and view then overwrites both
    // with the stored values. Reversed, edit would always show FALSE.
    getVelocityParamsForInput(velocityParams);
    getVelocityParamsForView(velocityParams, descriptor);
  }

  /**
   * Sets up values needed as velocity parameters only for input.
   *
   * @param velocityParams
   */
  protected void getVelocityParamsForInput(Map<String, Object> velocityParams)
  {
    velocityParams.put("fields" , getFields() );
    velocityParams.put("negate" , Boolean.FALSE );
    velocityParams.put("passedIfNull" , Boolean.FALSE ); // default passedIfNull value
  }

  /**
   * This is called when velocity parameters need to be extracted from the descriptor. Can be used when setting up a condition for
   * editing of viewing.
   *
   * @param velocityParams the parameters list being created.
   * @param _descriptor the current descriptor for the condition.
   */
  protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor _descriptor)
  {
    ConditionDescriptor conditionDescriptor = assertConditionDescriptor(_descriptor);
    velocityParams.put("field", getSelectedField(conditionDescriptor.getArgs()));
    velocityParams.put("regExpPattern", getPatternId(conditionDescriptor.getArgs()));
    velocityParams.put("negate", getNegate(conditionDescriptor));
    velocityParams.put("passedIfNull", getPassedIfNull(conditionDescriptor));
  }

  // A non-condition descriptor fails fast with IllegalArgumentException.
  protected static ConditionDescriptor assertConditionDescriptor(final AbstractDescriptor _descriptor)
  {
    if (!(_descriptor instanceof ConditionDescriptor)) {
      throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
    }
    return (ConditionDescriptor) _descriptor;
  }
  
  
  //-------------------------------------------------------------------------------------------------
  // getter method(s)
  //-------------------------------------------------------------------------------------------------
  
  /**
   * retrieve the customfield object using its id.
   * @param _customfieldId the customfield id
   * @return the <code>CustomField</code>
   */
  public CustomField getCustomField(final String _customfieldId)
  {
    // The argument is only the numeric part; the prefix is added here, e.g. "10010" becomes
    // "customfield_10010".
    return customFieldManager.getCustomFieldObject( "customfield_" + _customfieldId );
  }
  
  /**
   * Retrieve the selected field from the condition descriptor.
   * @param _args the condition descriptor arguments.
   * @return the selected field.
   */
  public Field getSelectedField(Map _args)
  {
    Field field = null;
    String fieldId = getFieldIdSelected(_args);

    // fieldId takes precedence. customFieldId is used only when fieldId is missing, and an empty
    // value is ignored. If neither is set, getField is called with null.
    if(fieldId == null) {
      String customFieldId = getCustomFieldIdSelected(_args);
      if(customFieldId !=null && !customFieldId.equals("")) {
        fieldId = "customfield_"+customFieldId;
      }
    }
    field = fieldManager.getField(fieldId);
    
    return field;
  }
  
  /**
   * Retrieve the field using its id.
   * @param _fieldId
   * @return the <code>Field</code>
   */
  public Field getField(final String _fieldId)
  {
    return fieldManager.getField(_fieldId);
  }

  /**
   * Retrieve the id of the selected customfield.
   * @param _args the <code>ConditionDescriptor</code> arguments.
   * @return the customfield id selected.
   */
  public String getCustomFieldIdSelected(Map _args)
  {
    return (String) _args.get("customFieldId");
  }
  
  /**
   * Retrieve the id of the selected <code>Field</code>
   * @param _args the <code>ConditionDescriptor</code> arguments.
   * @return the <code>Field</code> id selected.
   */
  public String getFieldIdSelected(Map _args)
  {
    return (String) _args.get("fieldId");
  }
  
  /**
   * Retrieve the id of the selected regular expression pattern
   * @param _args the <code>ConditionDescriptor</code> arguments
   * @return the <code>String</code> id of the pattern.
   */
  public String getPatternId(Map _args)
  {
    return (String) _args.get("regExpPattern");
  }
  
  /**
   * Retrieve the value of the "negate" argument
   * @param _descriptor the condition descriptor
   * @return the value of the negate argument.
   */
  private Boolean getNegate(AbstractDescriptor _descriptor)
  {
    ConditionDescriptor descriptor = assertConditionDescriptor(_descriptor);
    return PatternCondition.getNegate(descriptor.getArgs());
  }
  
  /**
   * Retrieve the value of the "passedIfNull" argument
   * @param _descriptor the condition descriptor
   * @return the value of the "passedIfNull" argument
   */
  private Boolean getPassedIfNull(AbstractDescriptor _descriptor)
  {
    ConditionDescriptor descriptor = assertConditionDescriptor(_descriptor);
    return PatternCondition.getPassedIfNull(descriptor.getArgs());
  }
  
  
  //-------------------------------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------------------------------
  /**
   * Returns a list of editable fields for a list editor
   * 
   * @return An editable field list
   */
  public Map<String,String> getFields()
  {
    Map<String,String> map = new HashMap<String,String>();
    try
    {
      customFieldManager.getCustomFieldObjects();
      // Only navigable fields are listed. Custom fields must pass isValidate in strict mode, and
      // system fields must be text fields according to CompatibilityFieldHelper.
      Set<NavigableField> allFields = fieldManager.getAllAvailableNavigableFields();

      for (NavigableField navigableField : allFields)
      {
        if (fieldManager.isCustomField(navigableField))
        {
          CustomField customField = (CustomField)navigableField;
          // Passing true means types not on the supported list are rejected, not just logged.
          if(isValidate(customField.getCustomFieldType(), true))
          {
            customField.getGenericValue();
            // Keyed by field id, which the form submits and getDescriptorParams stores as fieldId.
            map.put(customField.getId(), customField.getName());
          }
        }
        else if (CompatibilityFieldHelper.isTextSystemField(navigableField))
        {
          map.put(navigableField.getId(), navigableField.getName());
        }
      }

      return map;
    }
    catch (FieldException e)
    {
      // logged: the fields collected so far are returned
      log.error("Error while loading the navigable fields.", e);
    }
    return map;
  }

  /**
   * Returns a map of values for an editor list
   * 
   * @param issueConstants A collection of constants
   * @return A map of constants values
   */
  protected Map<String,String> getConstants(Collection<IssueConstant> issueConstants)
  {
    // Unlike the constants map in the move factory, this one has no "-1" None entry.
    Map<String,String> map = new HashMap<String,String>();
    for (IssueConstant issueConstant : issueConstants)
    {
      map.put(issueConstant.getId(), issueConstant.getName());
    }
    
    return map;
  }
  
  

  
  
  //-------------------------------------------------------------------------------------------------
  // static method
  //-------------------------------------------------------------------------------------------------
  public static boolean isValidate(CustomFieldType _customFieldType, boolean _onlySupportedCustomfieldType)
  {
    // Rules: a type matching the unsupported list is invalid. Otherwise a supported match is
    // valid, and anything else is valid only when _onlySupportedCustomfieldType is false.
    // Subclasses of listed types match too.
    boolean isValid = true;
    boolean isSupported = false;
    boolean isUnsupported = false;
     
    // The loop stops at the first unsupported match. As shown, that list is always empty, so every
    // type falls through to the supported check.
    for( Iterator iterator = getUnsupportedCustomFieldType().iterator(); iterator.hasNext() && isUnsupported == false;)
    {
      Class cftClass = (Class) iterator.next();
      if( cftClass.isAssignableFrom( _customFieldType.getClass() ) )
      {
        isUnsupported = true;
        log.error( _customFieldType.getClass().getName() + " is unsupported for this condition !");
      }
    }    
    
    if( !isUnsupported )
    {
      for (Class cftClass : getSupportedCustomFieldType() ) 
      {
        if (cftClass.isAssignableFrom(_customFieldType.getClass()))
        {
          isSupported = true;
          break;
        }
      }
      
      // Reached only with isUnsupported false, so this branch amounts to isValid = isSupported.
      if (isSupported || isUnsupported)
      {
        isValid = isSupported && !isUnsupported;
      }
      else if (_onlySupportedCustomfieldType) // allow only supported customfield
      {
        isValid = false;
        log.error( _customFieldType.getClass().getName() + " is not explicitely supported for this condition !");
      }
      else
      {
        // In lenient mode an unlisted type stays valid and only a warning is logged.
        log.warn( _customFieldType.getClass().getName() + " is not explicitely supported for this condition !");
      }
    }
     
    
    return isValid;
 }
  

  // Built on the first call, under the class lock, and shared after that. Callers receive the live
  // list, so adding to it changes what every instance accepts.
  public static synchronized List<Class<?>> getSupportedCustomFieldType()
  {
    if (supportedCustomFieldType == null)
    {
      supportedCustomFieldType = new ArrayList();
      supportedCustomFieldType.add(TextCFType.class);
      supportedCustomFieldType.add(SelectCFType.class);
      supportedCustomFieldType.add(ReadOnlyCFType.class);
      supportedCustomFieldType.add(RenderableTextCFType.class);
      supportedCustomFieldType.add(URLCFType.class);
      supportedCustomFieldType.add(URLCFType.class);
    }
    return supportedCustomFieldType;
  }
  
  public static List getUnsupportedCustomFieldType()
  {
    // A new empty list on every call, so additions to the returned list do not persist.
    return new ArrayList();
  }

}
