/*
 * Prepares the configuration screens of a workflow function whose stored arguments are five string
 * ids: a target issue type, project and status, plus a project custom field and an issue type
 * custom field. getDescriptorParams copies those five keys from the submitted form into the
 * descriptor, and the static getters read them back from the descriptor args.
 * getVelocityParamsForInput fills the option maps for the form, getVelocityParamsForView turns the
 * saved ids into objects, and getVelocityParamsForEdit runs both. The injected managers and one
 * I18nBean per factory are the only shared state.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.web.bean.I18nBean;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import com.garbelia.jira.configurable.CandidateProjectsValuesGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;

@SuppressWarnings({ "rawtypes", "unused" })
public class MoveIssueWorkflowPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory
{
  protected final ProjectManager projectManager;
  protected final ConstantsManager constantsManager;
  private final CustomFieldManager customfieldManager;
  // Built in the constructor rather than injected; its only use is the label of the "-2" entry in
  // the project and issue type option maps.
  private I18nBean i18nBean;
  
  //-------------------------------------------------------------------------------------------------
  // consructor(s)
  //-------------------------------------------------------------------------------------------------
  public MoveIssueWorkflowPluginFactory( 
                                        final ProjectManager _projectManager,
                                        final ConstantsManager _constantsManager,
                                        final CustomFieldManager _customfieldManager                                        
                                       )
  {
    constantsManager    = _constantsManager   ;
    projectManager      = _projectManager     ;
    customfieldManager  = _customfieldManager ;
    
    i18nBean            = new I18nBean();
  }

  
  
  //-------------------------------------------------------------------------------------------------
  // getter method
  //-------------------------------------------------------------------------------------------------
  @SuppressWarnings({ "unchecked" })
 @Override
  public Map<String, ?> getDescriptorParams(Map _functionParams)
  {
    // These five keys must match the static getters below and the keys published in
    // getVelocityParamsForView; renaming one means changing all three places.
    List<String> paramNames = ImmutableList.of(
    																				 "targetIssueTypeId"              ,
    																				 "targetProjectId"                ,
    																				 "targetStatusId"                 ,
    																				 "targetProjectCustomfieldId"     ,
    																				 "targetIssueTypeCustomfieldId"
    																				 );
    
    return extractMultipleParams(_functionParams, paramNames);
  }

  protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor)
  {
    // The input keys (projects, statuses, ...) and the view keys (target...) do not overlap, so
    // the edit context holds both the full option maps and the saved selection to preselect.
    getVelocityParamsForInput(velocityParams);
    getVelocityParamsForView(velocityParams, descriptor);
  }

  protected void getVelocityParamsForInput(Map velocityParams)
  {
    velocityParams.put("projects", getProjects());
    velocityParams.put("issueTypes", getIssueTypes());
    velocityParams.put("statuses", getStatuses());
    // Both custom field maps are built from the same list, so the two drop-downs offer identical
    // entries.
    velocityParams.put("projectsCustomfield", getCustomFieldsAsMap(getSupportedCustomFields()));
    velocityParams.put("issueTypesCustomfield", getCustomFieldsAsMap(getSupportedCustomFields()));
  }

  protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor _descriptor)
  {
    // Throws IllegalArgumentException before any lookup if a non-function descriptor is passed.
    FunctionDescriptor functionDescriptor = assertFunctionDescriptor(_descriptor);
    
    Project project = null;
    Status status = null;
    IssueType issueType = null;
    CustomField projectCustomfield = null;
    CustomField issueTypeCustomfield = null;
    
    // get the id of the status
    String statusId = getIssueStatusId(functionDescriptor.getArgs());
    // A missing arg (null) and the "None" choice ("-1") both skip the lookup and leave the object
    // null.
    if (statusId != null && !statusId.equals("-1")) {
      status = constantsManager.getStatusObject(statusId);
    }

    // get the id of the issuetype
    String issueTypeId = getIssueTypeId(functionDescriptor.getArgs());
    if (issueTypeId != null && !issueTypeId.equals("-1")) {
      issueType = constantsManager.getIssueType(issueTypeId);
    }

    String projectId = getProjectId(functionDescriptor.getArgs());
    if ( projectId != null && !projectId.equals("-1") ) {
      // Project ids are stored as text and parsed here; a non-numeric value makes Long.valueOf
      // throw NumberFormatException. "-2" is not excluded, so it reaches getProjectObj as -2.
      project = projectManager.getProjectObj(Long.valueOf(projectId));
    }

    String projectCustomfieldId = getProjectCustomfieldId(functionDescriptor.getArgs());
    if ( projectCustomfieldId != null && !projectCustomfieldId.equals("-1") ) {
      projectCustomfield = customfieldManager.getCustomFieldObject(projectCustomfieldId);
    }
    
    String issueTypeCustomfieldId = getIssueTypeCustomfieldId(functionDescriptor.getArgs());
    if ( issueTypeCustomfieldId != null && !issueTypeCustomfieldId.equals("-1") ) {
      issueTypeCustomfield = customfieldManager.getCustomFieldObject(issueTypeCustomfieldId);
    }

    // Raw ids are published even when no object was resolved; for example a saved status of "-1"
    // gives targetStatusId "-1" and targetStatus null.
    velocityParams.put("targetIssueTypeId"             , issueTypeId               );
    velocityParams.put("targetProjectId"               , projectId                 );
    velocityParams.put("targetStatusId"                , statusId                  );
    velocityParams.put("targetProjectCustomfieldId"    , projectCustomfieldId      );
    velocityParams.put("targetIssueTypeCustomfieldId"  , issueTypeCustomfieldId    );

    velocityParams.put("targetIssueType"               , issueType                 );
    velocityParams.put("targetProject"                 , project                   );
    velocityParams.put("targetStatus"                  , status                    );
    velocityParams.put("targetProjectCustomfield"      , projectCustomfield        );
    velocityParams.put("targetIssueTypeCustomfield"    , issueTypeCustomfield      );
    
  }
  
  // Shared static check used by getVelocityParamsForView; a condition or validator descriptor is
  // rejected here.
  protected static FunctionDescriptor assertFunctionDescriptor(AbstractDescriptor _descriptor)
  {
    if (!(_descriptor instanceof FunctionDescriptor)) {
      throw new IllegalArgumentException("Descriptor must be a FunctionDescriptor.");
    }
    return (FunctionDescriptor) _descriptor;
  }

  //-------------------------------------------------------------------------------------------------
  // METHODS
  //-------------------------------------------------------------------------------------------------
  public static String getIssueTypeId(Map _args)
  {
    // Static so other classes can read the args without a factory; returns null when the key is
    // absent and throws ClassCastException if the stored value is not a String.
    return (String) _args.get( "targetIssueTypeId");
  }

  public static String getProjectId(Map _args)
  {
    return (String) _args.get( "targetProjectId");
  }
  
  public static String getIssueStatusId(Map _args)
  {
    return (String) _args.get("targetStatusId");
  }
  
  public static String getProjectCustomfieldId(Map _args)
  {
    return (String) _args.get("targetProjectCustomfieldId");
  }
  
  public static String getIssueTypeCustomfieldId(Map _args)
  {
    return (String) _args.get("targetIssueTypeCustomfieldId");
  }

  //-------------------------------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------------------------------
  /**
   * @return a collection of the projects in the system
   */
  public Map<String, String> getProjects()
  { 
	  // Unlike statuses and issue types, this map has no "-1" entry; the "-2" entry is put first,
	  // so a "-2" key from the generator would replace its label.
	  Map<String,String> projects = Maps.newHashMap();
	  CandidateProjectsValuesGenerator vg = new CandidateProjectsValuesGenerator();
	  projects.put("-2",i18nBean.getText("myaawf.identified.by.customfield")); // identified by customfield
	  projects.putAll(vg.getValues(null));
    return projects;
  }

  /**
   * @return a collection of the statuses in the system
   */
  public Map<String,String> getStatuses()
  {
    // Goes through getConstants, so the map also holds "-1" to "None", but no "-2" entry.
    return getConstants(constantsManager.getConstantObjects(ConstantsManager.STATUS_CONSTANT_TYPE));
  }

  /**
   * @return A collection of the issue types in the system
   */
  public Map<String, String> getIssueTypes()
  {
    Map<String,String> issueTypes = Maps.newHashMap();
    // Put before the constants, so the issue type map ends with both "-2" (from the custom field)
    // and "-1" ("None") besides the real types.
    issueTypes.put("-2",i18nBean.getText("myaawf.identified.by.customfield")); // identified by customfield
    issueTypes.putAll(getConstants(constantsManager.getConstantObjects(ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE)));
    return issueTypes;
  }
  
  /**
   * Method that will be used to prepare the labels and values pair for a combo box for display.
   *
   * @param _customFieldObjects List of {@link com.atlassian.jira.issue.fields.CustomField}.
   * @return Map for combo box.
   */
  public Map getCustomFieldsAsMap(List _customFieldObjects) {
    // Keyed by field id, so two fields with the same id keep the last name; HashMap gives no fixed
    // display order.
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
    // A new single-entry list is returned on each call, so callers may change it without affecting
    // later calls.
    List customFieldTypes = null;
    if (customFieldTypes == null) {
      customFieldTypes = new ArrayList();
      customFieldTypes.add(NumberCFType.class);
    }
    return customFieldTypes;
  }

  /**
   * Returns all custom fields; the type predicate below is built but not applied.
   */
  public List<CustomField> getSupportedCustomFields() {
    final List supportedCustomFieldTypes = getSupportedCustomFieldTypes();
    final List<CustomField> customFieldObjects = customfieldManager.getCustomFieldObjects();

    final Predicate predicate = new Predicate() {
      public boolean evaluate(Object _customField) {
        final CustomField customField = (CustomField) _customField;
        final CustomFieldType customFieldType = customField.getCustomFieldType();

        for (final Iterator iterator = supportedCustomFieldTypes.iterator(); iterator.hasNext();) {
          final Class cftClass = (Class) iterator.next();

          // isAssignableFrom also accepts subclasses of NumberCFType, not only that exact type.
          if (cftClass.isAssignableFrom(customFieldType.getClass())) {
            return true;
          }
        }
        return false;
      }
    };
    final List<CustomField> validCustomFieldObjects = new ArrayList(customFieldObjects.size());
    return customFieldObjects;
  }

  /**
   * Returns a map of values for an editor list
   *
   * @param issueConstants
   *            A collection of constants
   * @return A map of constants values
   */
  protected Map<String,String> getConstants(Collection<IssueConstant> issueConstants)
  {
    Map<String,String> map = new HashMap<String,String>();
    // Added before the loop, so a constant whose id is "-1" would replace the "None" label.
    map.put("-1", "None");
    for (IssueConstant issueConstant : issueConstants)
    {
      map.put(issueConstant.getId(), issueConstant.getName());
    }

    return map;
  }

}
