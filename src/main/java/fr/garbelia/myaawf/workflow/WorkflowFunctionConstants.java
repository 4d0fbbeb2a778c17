package fr.garbelia.myaawf.workflow;

/**
 * Constants for workflow function parameters.
 */
public interface WorkflowFunctionConstants
{
    
 // Function input constants (Usually parameter keys but can also be prefixes for a set of parameters).
    
    /** Key or prefix of function parameters containing field ids. */
    String FIELD_ID = "fieldId";
    /** Key or prefix of function parameters containing custom field ids. */
    String CUSTOMFIELD_ID = "customFieldId";
    /** Key or prefix of function parameters containing field ids to be evaluated. */
    String FIELDS = "fields";
    /** Key or prefix of function parameters containing custom field ids to be evaluated. */
    String CUSTOMFIELDS = "customfields";
    /** Key of a boolean function parameter for negating the function result. */
    String NEGATE = "negate";
    /** Key of a boolean function parameter for indicating if the function shall pass for empty values or not. */
    String PASSED_IF_NULL = "passedIfNull";
    /** Key of a String function parameter for indicating the field ids to be evaluated. 
     * At execution time, its content must be added to {@link #FIELDS} function parameter.
     */
    String FIELD = "field";
    /** Key of a String function parameter for indicating the custom field ids to be evaluated. 
     * At execution time, its content must be added to {@link #CUSTOMFIELDS} function parameter.
     */
    String CUSTOMFIELD = "customfield";
    /** Tells which regular expression should be used (native java regexp). */
    String REGEXP_PATTERN = "regExpPattern";
    /** Tells for which projects the function should be executed, comma-separated list of project keys. */
    String PROJECTS = "projects";
    /** Custom field telling for which projects the function should be executed. */
    String PROJECTS_CUSTOMFIELD = "projectsCustomfield";
    /** Name of the function input parameter that contains the required project id. */
    String REQUIRED_PROJECT_ID = "requiredProjectId";
    /** Tells if whether the function should be executed or not, according to the project ids it is called from. */
    String SELECTED_PROJECT = "selectedProject";
    /** Tells for which issue types the function should be executed, must be a comma-separated list of issue type ids. */
    String ISSUETYPES_CUSTOMFIELD = "issueTypesCustomfield";
    /** Function parameter containing the target issue status id. */
    String TARGET_STATUS_ID = "targetStatusId";
    /** Function parameter containing the target issue type id. */
    String TARGET_ISSUE_TYPE_ID = "targetIssueTypeId";
    /** Function parameter containing the target project id. */
    String TARGET_PROJECT_ID = "targetProjectId";
    /** Function parameter containing the target project custom field id. */
    String TARGET_PROJECT_CUSTOMFIELD_ID = "targetProjectCustomfieldId";
    /** Function parameter containing the target issue type custom field id. */
    String TARGET_ISSUE_TYPE_CUSTOMFIELD_ID = "targetIssueTypeCustomfieldId";
    /** Function parameter where the target status id shall be set after function execution. */
    String TARGET_STATUS = "targetStatus";
    /** Function parameter where the target shall be set after function execution. */
    String TARGET_ISSUE_TYPE = "targetIssueType";
    /** Function parameter where the target shall be set after function execution. */
    String TARGET_PROJECT = "targetProject";
    /** Function parameter where the target shall be set after function execution. */
    String TARGET_PROJECT_CUSTOMFIELD = "targetProjectCustomfield";
    /** Function parameter where the target shall be set after function execution. */
    String TARGET_ISSUE_TYPE_CUSTOMFIELD = "targetIssueTypeCustomfield";
    
    
 // Miscellaneous parameter keys
    
    /** Statuses to filter upon, comma separated id list. */
    String STATUSES = "statuses";
    /** Issue types to filter upon, comma separated name list. */
    String ISSUE_TYPES = "issueTypes";
}
