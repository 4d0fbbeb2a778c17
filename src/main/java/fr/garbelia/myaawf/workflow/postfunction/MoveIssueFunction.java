/*
 * Moves the transitioning issue to a target project, issue type and status chosen by workflow
 * arguments. init copies the arguments into instance fields, and execute then reads them. The
 * project and the issue type are each the issue's current one for "-1", read from a field on the
 * issue for "-2", or looked up by id otherwise; the status is kept for "-1" or used as given. The
 * choices feed an IssueMoveBeanBuilder from the lazily found IssueMoveManager, and the built bean
 * moves the issue as the remote user.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.issue.mover.bean.IssueMoveBean;
import fr.garbelia.myaawf.issue.mover.bean.IssueMoveBeanBuilder;
import fr.garbelia.myaawf.issue.mover.helper.IssueMoveManager;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class MoveIssueFunction extends ATransitionFunction implements FunctionProvider
{
    private final CustomFieldManager customFieldManager;
    private final FieldManager 		fieldManager;
    protected final ConstantsManager constantsManager;
    private final ProjectManager 	projectManager;
    protected IssueMoveManager      issueMoveManager;

    protected Issue                 issue;
    protected User                  user;
    /**
     * Filled by initTargetMove on every init. The id fields hold a real id, "-1" for the current
     * value, or "-2" (project and issue type only) to read the value from the field named in the
     * matching field-id member.
     */
    protected String                targetStatusId;
    protected String                targetProjectId, targetProjectCustomfieldId;
    protected String                targetIssueTypeId, targetIssueTypeFieldId;
    
    public MoveIssueFunction (final CustomFieldManager _customFieldManager, final FieldManager _fieldManager, final ProjectManager _projectManager, final ConstantsManager _constantsManager)
    {
        super();
        customFieldManager 	= _customFieldManager;
        fieldManager		= _fieldManager;
        projectManager    	= _projectManager;
        constantsManager    = _constantsManager;
    }
    
    public void execute (final Map transientVars, final Map args, final PropertySet ps) throws WorkflowException
    {
    	// With an invalid licence the function returns without an exception, so the issue is
    	// simply not moved.
    	if (!ProductImpl.getInstance().isLicenseValid())
    	{
    		return;
    	}
    	
    	// init must run first because every target field read below is filled there; any failure
    	// in this block other than a WorkflowException is wrapped into one at the end.
    	try
        {
            // Initialization of the class attributes
            this.init(transientVars, args, ps);
            
            // The setters below only record targets on this builder; nothing moves until build and
            // moveIssue.
            final IssueMoveBeanBuilder issueMoveBeanBuilder = getIssueMoveManager().getIssueMoveBeanBuilder(getIssue());

            // Define the project
            Project targetProject = null;
            // For example, "-1" keeps the issue's project and "10200" looks up project 10200,
            // while a non-numeric value fails in Long.valueOf and surfaces as the wrapped
            // WorkflowException.
            if (targetProjectId.equals("-1"))
            {
                targetProject = getIssue().getProjectObject();
            }
            else if (targetProjectId.equals("-2"))
            {
                targetProject = getProjectFromCustomfield();
            }
            else
            {
            	targetProject = projectManager.getProjectObj(Long.valueOf(targetProjectId));
            }
            
            if (targetProject == null)
            {
                throw new WorkflowException("Not able to identify target Project ...");
            }
            issueMoveBeanBuilder.setTargetProjectId(targetProject.getId().toString());
            
            // Define Issue Type
            IssueType targetIssueType = null;
            // Same selector scheme as the project, with "-2" reading the field named by
            // targetIssueTypeFieldId; the id is passed on as a string, with no number parsing.
            if (targetIssueTypeId.equals("-1"))
            {
            	targetIssueType = getIssue().getIssueTypeObject();
            }
            else if (targetIssueTypeId.equals("-2"))
            {
            	targetIssueType = getIssueTypeFromField();
            }
            else
            {
            	targetIssueType = constantsManager.getIssueType(targetIssueTypeId);
            }
            
            if (targetIssueType == null)
            {
                throw new WorkflowException("Not able to identify Issue Type Project ...");
            }
            issueMoveBeanBuilder.setTargetIssueTypeId(targetIssueType.getId());
            
            // Define target Status
            if (targetStatusId.equals("-1"))
            {
                // "-1" keeps the current status id; any other value is passed on without a lookup
                // here.
                issueMoveBeanBuilder.setTargetStatusId(getIssue().getStatusObject().getId());
            }
            else
            {
                issueMoveBeanBuilder.setTargetStatusId(targetStatusId);
            }
            
            // Move the Issue
            IssueMoveBean issueMoveBean = issueMoveBeanBuilder.build();
            issueMoveBean.moveIssue(getIssue(), getRemoteApplicationUser());
        }
    	catch (WorkflowException we)
        {
            // WorkflowExceptions raised above, including the target-not-found ones, pass through
            // unwrapped so their messages are kept.
            throw we;
        }
        catch (Exception e)
        {
            // Any other failure, such as a NumberFormatException from the project id, is wrapped
            // so callers only see WorkflowException.
            throw new WorkflowException("MoveIssueFunction fails due to ...", e);
        }
    }

    
    /**
     * Reads the project from the custom field named by targetProjectCustomfieldId; it returns null
     * when that field is unknown or its value cannot be resolved, and execute turns that null into
     * a WorkflowException.
     */
    protected Project getProjectFromCustomfield() throws WorkflowException
    {
        Project project = null;
        
        // Get the CustomField
        final CustomField customField = customFieldManager.getCustomFieldObject(targetProjectCustomfieldId);
        if (customField != null)
        {
            // Get current Customfield value
            final Object customFieldValue = getIssue().getCustomFieldValue(customField);
            // Accepts a Project, a Long id or a String; any other value type, or no value, leaves
            // the result null.
            if (customFieldValue instanceof Project)
            {
                project = (Project)customFieldValue;
            }
            else if (customFieldValue instanceof Long)
            {
                // Can be id
                Long projectId = (Long)customFieldValue;
                project = projectManager.getProjectObj(projectId);
            }
            else if (customFieldValue instanceof String)
            {
                // Can be project Key, project ID or project Name
                final String projectKeyOrIdOrName = (String)customFieldValue;
                // A string is tried as a key, then as a name, then as a numeric id: "10200" misses
                // as key and name and resolves as id 10200, while a non-numeric string matching
                // neither is only logged, leaving null.
                project = projectManager.getProjectObjByKey(projectKeyOrIdOrName);
                if (project == null)
                {
                	project = projectManager.getProjectObjByName(projectKeyOrIdOrName);
                }
                if (project == null)
                {
                    try
                    {
                        Long projectId = Long.valueOf(projectKeyOrIdOrName);
                        project = projectManager.getProjectObj(projectId);
                    }
                    catch (Exception e)
                    {
                    	String errMsg = "Target Project can not be identified from customfield " + customField.getName() + "[" + customField.getId() + "]";
                    	log.error (errMsg, e);
                        // do nothing
                        new WorkflowException (errMsg, e);
                    }
                }
            }
        }
        
        return project;
    }
    
    /**
     * Only custom fields are read, so a field id that resolves to a system field yields null.
     */
    protected IssueType getIssueTypeFromField() throws WorkflowException
    {
        IssueType issueType = null;
        // Get the Field
        final Field field = fieldManager.getField(targetIssueTypeFieldId);
        if ((field != null) && (field instanceof CustomField))
        {
        	CustomField customField = (CustomField) field;
        	// Get current Customfield value
        	final Object customFieldValue = getIssue().getCustomFieldValue(customField);
        	if (customFieldValue instanceof IssueType)
        	{
        		issueType = (IssueType)customFieldValue;
        	}
        	else if (customFieldValue instanceof String)
        	{
        		// Can be IssueType ID or Name
        		final String issueTypeIdOrName = (String) customFieldValue;
        		// A string value is tried first as an issue type id, then as a name with case
        		// ignored, so "bug" matches a type named "Bug".
        		issueType = constantsManager.getIssueType(issueTypeIdOrName);
        		if (issueType == null)
        		{
        			issueType = (IssueType)constantsManager.getConstantByNameIgnoreCase("IssueType", issueTypeIdOrName);
        		}
        	}
        }
        
        return issueType;
    }
    
    
    // ---------------------------------------------------------------------------------
    //          Initialization methods
    // ---------------------------------------------------------------------------------
  
    @Override
    public void init(final Map transientVars, final Map args, final PropertySet ps) throws InvalidInputException, WorkflowException
    {
        super.init(transientVars, args, ps);
        this.initTargetMove(args);
    }
    
    protected void initTargetMove(final Map _args) throws WorkflowException
    {
    	// The three required ids are read first and throw a WorkflowException when absent; the two
    	// field ids are optional and stay null when not configured.
    	targetProjectId 			= getTargetProjectId (_args);
        targetIssueTypeId			= getTargetIssueTypeId (_args);
        targetStatusId	     		= getTargetStatusId (_args);
        targetProjectCustomfieldId  = getTargetProjectCustomfieldId (_args);
        targetIssueTypeFieldId		= getTargetIssueTypeFieldId (_args);
    }
    
    // ---------------------------------------------------------------------------------
    //          Getters on Target Issue's characteristics
    // ---------------------------------------------------------------------------------
    
    public static String getTargetProjectId (final Map _args) throws WorkflowException
    {
    	final String value = (String) _args.get("targetProjectId");
    	if (value == null)
    	{
    		throw new WorkflowException("Field targetProjectId should not be null");
    	}
    	return value;
    }
    
    public static String getTargetProjectCustomfieldId (final Map _args) throws WorkflowException
    {
    	// Only consulted when targetProjectId is "-2".
    	return (String) _args.get("targetProjectCustomfieldId");
    }
    
    public static String getTargetIssueTypeId (final Map _args) throws WorkflowException
    {
    	final String value = (String) _args.get("targetIssueTypeId");
    	if (value == null)
    	{
    		throw new WorkflowException("Field targetIssueTypeId should not be null");
    	}
    	return value;
    }
    
    public static String getTargetIssueTypeFieldId (final Map _args) throws WorkflowException
    {
    	// The argument key here is targetIssueTypeCustomfieldId, which differs from the member
    	// name targetIssueTypeFieldId.
    	return (String) _args.get("targetIssueTypeCustomfieldId");
    }
 
    public static String getTargetStatusId (final Map _args) throws WorkflowException
    {
    	final String value = (String) _args.get("targetStatusId");
    	if (value == null)
    	{
    		throw new WorkflowException("Field targetStatusId should not be null");
    	}
    	return value;
    }
    
    // ---------------------------------------------------------------------------------
    //          Getters to ...
    // ---------------------------------------------------------------------------------
    
    public IssueMoveManager getIssueMoveManager ()
    {
        // Looked up once from the OSGi component registry and cached in the field, so later calls
        // reuse that instance.
        if (issueMoveManager == null)
        {
          issueMoveManager  = ComponentAccessor.getOSGiComponentInstanceOfType(IssueMoveManager.class);
        }
        return issueMoveManager;
    }

}
