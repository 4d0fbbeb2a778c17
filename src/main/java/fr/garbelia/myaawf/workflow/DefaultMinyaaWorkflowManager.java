package fr.garbelia.myaawf.workflow;

import com.garbelia.jira.common.workflow.condition.ConditionLoadingException;
import com.garbelia.jira.common.workflow.condition.MakeConditionHelper;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.web.Condition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidEntryStateException;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.InvalidRoleException;
import com.opensymphony.workflow.TypeResolver;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.config.Configuration;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.ofbiz.OfbizWorkflowContext;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.exception.NestableRuntimeException;

import webwork.action.ServletActionContext;

/**
 * Default implementation of the {@link MinyaaWorkflowManager} interface.
 */
public class DefaultMinyaaWorkflowManager implements MinyaaWorkflowManager
{

    //~ Static fields/initializers

    //constants
    private static final Logger log = Logger.getLogger(DefaultMinyaaWorkflowManager.class);
    /**
     * Separates the ids in the allowed worklog types meta-attribute.
     */
    public static final String ITEM_SEPARATOR = ",";

    //~ Instance fields

    protected WorkflowManager     workflowManager;
    protected Configuration       configuration;
    protected JiraAuthenticationContext authenticationContext;

    //~ Constructors

    /**
     * Creates a new {@link DefaultMinyaaWorkflowManager} instance.
     * 
     * @param _workflowManager 
     */
    public DefaultMinyaaWorkflowManager( WorkflowManager _workflowManager )
    {
        // Only the workflow manager is set here. The configuration comes later through
        // setConfiguration, and the authentication context is looked up on first use.
        super();
        this.workflowManager = _workflowManager;
    }

    //~ Methods

    /**
     * Returns the JIRA workflow associated with the specified JIRA issue.
     * 
     * @param _issue The JIRA issue to retrieve the associated JIRA workflow
     *        for. This must not be <code>null</code>.
     *        
     * @return A {@link JiraWorkflow} instance representing the JIRA
     *         workflow associated with the specified JIRA issue.
     *         We assume this to not be <code>null</code>.
     *         
     * @throws IllegalArgumentException
     * @throws WorkflowException 
     */
    protected JiraWorkflow getJiraWorkflow( Issue _issue )
        throws IllegalArgumentException, WorkflowException
    {
        // Workflows are resolved per project and issue type pair.
        Long projectId = ( _issue.getProjectObject().getId() );
        String issueTypeId = ( _issue.getIssueTypeObject().getId() );
        JiraWorkflow jiraWorkflow =
            this.workflowManager.getWorkflow( projectId, issueTypeId );
        if ( jiraWorkflow == null )
        {
            // Unchecked. It signals a project and issue type pair with no workflow mapped to it.
            throw new IllegalArgumentException(
                "Cannot find workflow for project with id '" + projectId
                    + "' and issue type with id '"
                    + issueTypeId + "'." );
        }
        return ( jiraWorkflow );
    }

    /**
     * Validates the specified issue at the "Edit Issue" step of the workflow.
     * 
     * @param remoteUserName (?) The name of the remote user.
     * @param fields Parameters passed by the servlet.
     * 
     * @throws WorkflowException Thrown when errors occur during issue
     *         validation.
     */
    public void validateIssue( String remoteUserName, Map fields )
        throws WorkflowException
    {
        try
        {
            // The fields map must hold the Issue under "issue". Any other type there ends in the
            // ClassCastException branch below.
            Issue issue = (Issue) fields.get( "issue" );

            // Construct Workflow
            Workflow workflow = this.workflowManager.makeWorkflow( remoteUserName );

            // Get the edit action
            ActionDescriptor actionDescriptor = this.getEditActionDescriptor( issue );
            // When the workflow defines no edit global action, nothing is validated and the method
            // returns normally.
            if ( actionDescriptor != null )
            {
                // The issue's "workflowId" field is the id of its OSWorkflow entry. doAction runs
                // against that entry.
                long wfId = issue.getLong( "workflowId" ).longValue();
                // Runs the edit action with the servlet fields as inputs. Its conditions and
                // validators report failures as OSWorkflow exceptions.
                workflow.doAction( wfId, actionDescriptor.getId(), fields );
            }
        }
        catch ( InvalidRoleException e )
        {
            // Each OSWorkflow failure is logged, then rethrown as a JIRA WorkflowException. The
            // more specific exception types are caught before the general one.
            DefaultMinyaaWorkflowManager.log.error(
                "Error occurred while creating issue.", e );
            throw new WorkflowException( e );
        }
        catch ( InvalidInputException e )
        {
            DefaultMinyaaWorkflowManager.log.error(
                    "Error occurred while creating issue.", e );
            throw new WorkflowException( e );
        }
        catch ( InvalidEntryStateException e )
        {
            DefaultMinyaaWorkflowManager.log.error(
                "Error occurred while creating issue.", e );
            throw new WorkflowException( e );
        }
        catch ( com.opensymphony.workflow.WorkflowException e )
        {
            DefaultMinyaaWorkflowManager.log.error(
                "Error occured while creating issue.", e );
            throw new WorkflowException( e );
        }
        catch ( ClassCastException e )
        {
            String message =
                "Error occurred while creating issue."
                    +
                    " This could be due to a plugin being incompatible with this version of"
                    +
                    " JIRA. For more details please consult the logs, and see: http://confluence.atlassian.com/x/3McB";
            DefaultMinyaaWorkflowManager.log.error( message, e );
            throw new WorkflowException( message, e );
        }
    }

    /**
     * This method returns the Edit Action descriptor from the specified issue.
     * If not found, then this issue has an invalid workflow (we won't be able
     * to validate it).
     * 
     * @param _issue An Issue object representing our JIRA issue.
     * 
     * @return ActionDescriptor instance (of the 'edit issue' global
     *         action).
     * 
     * @throws WorkflowException Thrown if any errors occur when retrieving
     *         the action descriptor.
     */
    public ActionDescriptor getEditActionDescriptor( Issue _issue )
        throws WorkflowException
    {
        // Return null if Edit Issue action is not found
        ActionDescriptor actionDescriptor = null;

        // Get the JIRA workflow instance associated with the issue
        JiraWorkflow jiraWorkflow = this.getJiraWorkflow( _issue );

        // Get the workflow descriptor
        WorkflowDescriptor workflowDescriptor = jiraWorkflow.getDescriptor();

        // Loop through the set of global actions
        // looking for the action descriptor for the
        // edit issue action

        List globalActions = workflowDescriptor.getGlobalActions();
        if ( globalActions != null )
        {
            Iterator iterator = globalActions.iterator();
            while ( iterator.hasNext() )
            {
                actionDescriptor = (ActionDescriptor) iterator.next();
                Map metadata = actionDescriptor.getMetaAttributes();
                // Actions without an operation-id meta-attribute are skipped.
                if ( metadata.containsKey(
                        JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_OPERATION_ID ) )
                {
                    String operationId =
                        (String) metadata.get(
                            JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_OPERATION_ID );
                    // Meta-attribute values are strings, so the edit operation's numeric id is
                    // compared through its string form.
                    boolean isEditAction =
                        operationId.equals( IssueOperations.EDIT_ISSUE_OPERATION.getId().toString() );
                    if ( isEditAction )
                    {
                        return ( actionDescriptor );
                    }
                }
                // Reset after each non-matching action. Without this, the last action examined
                // would be returned when no edit action exists.
                actionDescriptor = null;
            }
        }

        // At this point action descriptor should be null
        return ( actionDescriptor );
    }

    /**
     * Tests whether or not the specified action descriptor <em>may</em> support editing.
     * 
     * @return A flag indicating whether or not the action descriptor supports editing.
     */
    public static boolean isEditOperation( ActionDescriptor _actionDescriptor )
    {
        boolean isEditOperation = false;

         // Precondition: the descriptor must carry the operation-id meta-attribute.
         Map metadata = _actionDescriptor.getMetaAttributes();
        String operationId = (String) metadata.get(
                JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_OPERATION_ID );
        isEditOperation = operationId.equals( IssueOperations.EDIT_ISSUE_OPERATION.getId().toString() );

        return isEditOperation;
    }

    /**
     * Returns the id of the JIRA operation associated with the specified JIRA workflow action descriptor.
     * 
     * @return The id of the operation or <code>null</code> if
     *         the specified workflow action descriptor is not associated with
     *         an operation.
     */
    public static Long getOperationId( ActionDescriptor _actionDescriptor  )
    {
        Map metadata = _actionDescriptor.getMetaAttributes();

        // Test whether or not the descriptor
        // is associated with a JIRA operation
        if ( metadata.containsKey( JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_OPERATION_ID ) )
        {
            String operationId = (String) metadata.get( JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_OPERATION_ID );
            if ( operationId != null )
            {
                // Throws NumberFormatException when the value is not a whole number. For example,
                // "2" gives 2L and "edit" throws.
                return ( new Long( operationId ) );
            }
        }

        return ( null );
    }

    /**
     * Returns the currently active step descriptor associated with the specified issue.
     * 
     * @param _issue The issue to return the active step descriptor for. This must not be <code>null</code>.
     * 
     * @return A JIRA workflow step descriptor object (or <code>null</code> if the step descriptor cannot be found).
     */
    public StepDescriptor getCurrentStepDescriptor( Issue _issue )
    {
        StepDescriptor currentStepDescriptor = null;

        // Get the current workflow.
        JiraWorkflow workflow =
            this.workflowManager.getWorkflow(
                _issue.getProjectObject().getId(),
                _issue.getIssueTypeObject().getId() );

        // Determine what step the issue is currently on.
        final Status statusObject = _issue.getStatusObject();
        String status = null;
        if ( statusObject != null )
        {
            status = statusObject.getId();
        }

        // Returns null when the issue has no status.
        if ( status != null )
        {
            // Get the step linked to the issue status
            currentStepDescriptor =
                workflow.getLinkedStep(
                    ComponentAccessor.getConstantsManager().getStatus( status ) );
        }

        return ( currentStepDescriptor );
    }

    /**
     * Returns the currently active descriptor associated with the
     * specified issue. This descriptor can either be a
     * {@link StepDescriptor} or an {@link ActionDescriptor}.
     * (this is different behavior than what you get using
     * {@link #getCurrentStepDescriptor(Issue)} or
     * {@link #getEditActionDescriptor(Issue)}.
     * 
     * @param _issue The issue to return the active descriptor for. This must not be <code>null</code>.
     * 
     * @return An abstract JIRA workflow descriptor object (or <code>null</code> if the descriptor cannot be found).
     */
    public AbstractDescriptor getActiveDescriptor( Issue _issue )
    {
        AbstractDescriptor descriptor = null;

        // Get the current workflow.
        JiraWorkflow workflow =
            this.workflowManager.getWorkflow(
                _issue.getProjectObject().getId(),
                _issue.getIssueTypeObject().getId() );

        // Determine what step the issue is currently on.
        final Status statusObject = _issue.getStatusObject();
        String status = null;
        if ( statusObject != null )
        {
            status = statusObject.getId();
        }

        // Try to get the step descriptor.
        if ( status != null )
        {
            // Get the step linked to the issue status
            descriptor =
                workflow.getLinkedStep(
                    ComponentAccessor.getConstantsManager().getStatus( status ) );
        }

        // If no step descriptor was found, get the first initial action.
        if ( descriptor == null )
        {
            List<ActionDescriptor> initialActions = workflow.getDescriptor().getInitialActions();
            if ( !initialActions.isEmpty() )
            {
                descriptor = initialActions.iterator().next();
            }
        }

        return ( descriptor );
    }

    /**
     * Returns the set of meta-attributes associated with the specified workflow descriptor.
     * 
     * @param _descriptor A JIRA workflow step, action, or global descriptor object. If <code>null</code> the
     *        method will return <code>null</code>.
     *        
     * 
     * @return A {@link Map} instance representing the set of meta-attributes in the specified descriptor
     *         (an empty <em>read-only</em> map for other descriptor types).
     */
    public Map getMetaAttributes( AbstractDescriptor _descriptor )
    {
        Map metaAttributes = null;

        // A null descriptor yields null rather than an empty map.
        if ( _descriptor != null )
        {
            if ( _descriptor instanceof StepDescriptor )
            {
                metaAttributes = ( (StepDescriptor) _descriptor ).getMetaAttributes();
            }
            else if ( _descriptor instanceof ActionDescriptor )
            {
                metaAttributes = ( (ActionDescriptor) _descriptor ).getMetaAttributes();
            }
            else if ( _descriptor instanceof WorkflowDescriptor )
            {
                metaAttributes = ( (WorkflowDescriptor) _descriptor ).getMetaAttributes();
            }
            else
            {
                // Collections.EMPTY_MAP is immutable, so callers must not add entries to this
                // result.
                metaAttributes = Collections.EMPTY_MAP;
            }
        }

        return ( metaAttributes );
    }

    /**
     * Determines whether or not the specified JIRA issue is currently workable.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     *        
     * @return <code>true</code> if the issue is workable,
     *         <code>false</code> if the issue <em>is not</em> currently workable.
     */
    public boolean isWorkable( Issue _issue )
    {
        // Defaults to true when no workable value can be found.
        return ( this.isWorkable( _issue, true ) );
    }

    /**
     * Determines whether or not the specified JIRA issue is currently workable.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue is workable.
     *        
     * @return <code>true</code> if the issue is workable,
     *         <code>false</code> if the issue <em>is not</em> currently workable.
     */
    public boolean isWorkable( Issue _issue, boolean _defaultValue )
    {
        return (
            this.isConditionApplicable(
                _issue,
                JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_WORKABLE_ISSUE,
                _defaultValue ) );
    }

    /**
     * Returns whether or not the specified JIRA issue requires a worklog type to be saved on it.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     */
    public boolean isWorklogTypeRequired( Issue _issue )
    {
        // Defaults to false, unlike the workable, editable and deletable checks.
        return ( this.isWorklogTypeRequired( _issue, false ) );
    }

    /**
     * Returns the value of the specified JIRA meta-attribute for the given issue.
     * 
     * @param _issue The issue to test. This must not be <code>null</code>.
     * @param _metaAttributeKey The name of the meta-attribute to test.
     *        This must not be <code>null</code>.
     *        
     */
    protected String getApplicableMetaAttribute( Issue _issue, String _metaAttributeKey )
    {
        String metaAttributeValue = null;
        try
        {
            // Get the current workflow.
            JiraWorkflow workflow =
                this.workflowManager.getWorkflow(
                    _issue.getProjectObject().getId(),
                    _issue.getIssueTypeObject().getId() );

            // Determine what step the issue is currently on.
            final Status statusObject = _issue.getStatusObject();
            String status = null;
            if ( statusObject != null )
            {
                status = statusObject.getId();
            }

            // Same lookup order as isConditionApplicable: step first, then the edit action. The
            // raw string is returned without evaluation, and it is null when neither defines the
            // key.
            if ( status != null )
            {
                // Get the workflow step descriptor.
                StepDescriptor currentStep =
                    workflow.getLinkedStep(
                        ComponentAccessor.getConstantsManager().getStatus( status ) );
                // A status with no linked step defines nothing here.
                metaAttributeValue = ( currentStep == null ) ? null :
                    (String) currentStep.getMetaAttributes().get(
                        _metaAttributeKey );

                // If the step doesn't define the meta-attribute, try the
                // edit action descriptor
                if ( metaAttributeValue == null )
                {
                    // Get the edit action.
                    ActionDescriptor actionDescriptor = this.getEditActionDescriptor( _issue );
                    if ( actionDescriptor != null )
                    {
                        metaAttributeValue =
                            (String) actionDescriptor.getMetaAttributes().get( _metaAttributeKey );
                    }
                }
            }
        }
        catch ( WorkflowException e )
        {
            // Unchecked wrapping, as in isConditionApplicable.
            throw new NestableRuntimeException(
                e + " when trying to access workflow for issue " + _issue, e );
        }

        return ( metaAttributeValue );
    }

    /**
     * Returns the list of allowed worklog types for the given issue.
     * 
     * @param _issue The issue to test. This must not be <code>null</code>.
     *        
     */
    public List getAllowedWorklogTypesIds( Issue _issue )
    {
        List allowedWorklogTypes = new ArrayList();
        StringTokenizer st;
        String attributeValue =
            this.getApplicableMetaAttribute(
                _issue,
                JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_WORKLOGTYPE_ALLOWED );
        
        // An absent attribute yields an empty list, never null.
        if ( attributeValue != null )
        {
            // StringTokenizer drops empty items but does not trim spaces. For example, "1, 2,,3"
            // gives "1", " 2", "3".
            st = new StringTokenizer( attributeValue, DefaultMinyaaWorkflowManager.ITEM_SEPARATOR );
            while ( st.hasMoreTokens() )
            {
                allowedWorklogTypes.add( st.nextToken() );
            }
        }
        
        return ( allowedWorklogTypes );
    }

    /**
     * Returns whether or not the specified JIRA issue requires a worklog type to be saved on it.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue requires a worklog type.
     *        
     * @return <code>true</code> if the issue requires a worklog, <code>false</code> otherwise.
     */
    public boolean isWorklogTypeRequired( Issue _issue,
                                    boolean _defaultValue )
    {
        return ( this.isConditionApplicable( _issue, JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_WORKLOGTYPE_REQUIRED, _defaultValue ) );
    }

    /**
     * Returns whether or not the specified JIRA issue can be deleted.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     *        
     */
    public boolean isDeletable( Issue _issue )
    {
        // Defaults to true.
        return ( this.isDeletable( _issue, true ) );
    }

    /**
     * Returns whether or not the specified JIRA issue can be edited.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     *        
     */
    public boolean isEditable( Issue _issue )
    {
        // Defaults to true.
        return ( this.isEditable( _issue, true ) );
    }

    /**
     * Returns whether or not the specified JIRA issue can be edited.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue may be edited.
     *        
     */
    public boolean isEditable( Issue _issue, boolean _defaultValue )
    {
        // This key is the literal "jira.issue.editable", not one of the minyaa.* keys in
        // JiraWorkflowMetaAttributes.
        return ( this.isConditionApplicable(
            _issue,
            "jira.issue.editable",
            _defaultValue ) );
    }

    /**
     * Returns whether or not the specified JIRA issue can be deleted.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue may be deleted.
     *        
     */
    public boolean isDeletable( Issue _issue, boolean _defaultValue )
    {
        return ( this.isConditionApplicable(
            _issue,
            JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_DELETE_ISSUE,
            _defaultValue ) );
    }

    /**
     * Returns whether or not a specific condition is applicable to the given issue.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _conditionMetaAttributeKey The name of the meta-attribute which contains
     *        the condition to evaluate.
     * @param _defaultValue The default value to return if the condition
     *        cannot be evaluated.
     *        
     */
    public boolean isConditionApplicable( Issue _issue,
                                          String _conditionMetaAttributeKey,
                                          boolean _defaultValue )
    {
        // Starts at the caller's default and keeps it unless a value is actually found and
        // evaluated. The default survives when the issue has no status, when neither the current
        // step nor the edit global action defines the key, and when both condition loaders fail.
        boolean isConditionApplicable = _defaultValue;
        try
        {
            // Get the current workflow.
            JiraWorkflow workflow =
                this.workflowManager.getWorkflow(
                    _issue.getProjectObject().getId(),
                    _issue.getIssueTypeObject().getId() );

            // Determine what step the issue is currently on.
            final Status statusObject = _issue.getStatusObject();
            String status = null;
            if ( statusObject != null )
            {
                status = statusObject.getId();
            }

            if ( status != null )
            {
                // Get the workflow step descriptor.
                StepDescriptor currentStep =
                    workflow.getLinkedStep(
                        ComponentAccessor.getConstantsManager().getStatus( status ) );
                // A status with no linked step defines nothing here.
                String attribute = ( currentStep == null ) ? null :
                    (String) currentStep.getMetaAttributes().get(
                        _conditionMetaAttributeKey );

                // If the step doesn't define the meta-attribute, try the
                // edit action descriptor
                if ( attribute == null )
                {
                    // Get the edit action.
                    ActionDescriptor actionDescriptor = this.getEditActionDescriptor( _issue );
                    if ( actionDescriptor != null )
                    {
                        attribute =
                            (String) actionDescriptor.getMetaAttributes().get(
                                _conditionMetaAttributeKey );
                    }
                }

                // If the attribute was found, then we need to check if it is a boolean value.
                // If it is not then we need to evaluate it to see if it is a condition instance name.
                if ( attribute != null )
                {
                    // Only "true" or "false" (any case) are read as plain booleans. For example,
                    // "TRUE" gives true and "False" gives false. Any other value is treated as the
                    // name of a condition to load and run.
                    if (        !attribute.equalsIgnoreCase( "true" )
                             && !attribute.equalsIgnoreCase( "false" ) )
                    {
                        // Current user from the authentication context (may be null)
                        ApplicationUser applicationuser = this.getAuthenticationContext().getUser();
                        User user = null;
                        if (applicationuser != null)
                        {
                            user = applicationuser.getDirectoryUser();
                        }
                        
                        boolean conditionEvaluated = false;


                        // First attempt: load the attribute as a web fragment condition
                        if ( !conditionEvaluated )
                        {
                            try
                            {
                                Condition condition = MakeConditionHelper.getInstance().loadCondition( attribute );
                                if ( condition != null )
                                {
                                    Map context = new HashMap();
                                    // The helper wraps the request bound to the current thread by
                                    // WebWork, together with the issue's project.
                                    JiraHelper jh = new JiraHelper( ServletActionContext.getRequest(), _issue.getProjectObject() );
                                    context.put( CONTEXT_KEY_USER, user );
                                    context.put( CONTEXT_KEY_HELPER, jh );
                                    context.put( "issue", _issue );
                                    // The user is null when nobody is logged in.
                                    isConditionApplicable = condition.shouldDisplay( context );
                                }
                                conditionEvaluated = true;
                            }
                            catch ( ConditionLoadingException cle )
                            {
                                // A load failure is logged only as a warning, and the OSWorkflow
                                // attempt follows.
                                log.warn( cle.getLocalizedMessage() );
                            }
                        }

                        // Second attempt: resolve the attribute as an OSWorkflow condition class
                        if ( !conditionEvaluated )
                        {
                            TypeResolver typeResolver = TypeResolver.getResolver();
                            Map args = new HashMap();
                            // Under "class.name", TypeResolver finds the class to instantiate for
                            // type "class". The same map is passed again as the condition's args.
                            args.put( "class.name", attribute );
                            try
                            {
                                com.opensymphony.workflow.Condition condition = typeResolver.getCondition( "class", args );
                                if ( condition != null )
                                {
                                    HashMap inputs = new HashMap();
                                    inputs.put( "pkey", _issue.getProjectObject().getKey() );
                                    inputs.put( "issue", _issue );
                                    long workflowId = _issue.getWorkflowId();

                                    // Needs the configuration given through setConfiguration. The
                                    // constructor never sets it.
                                    WorkflowStore store = this.getConfiguration().getWorkflowStore();
                                    PropertySet ps = store.getPropertySet( workflowId );
                                    WorkflowEntry entry = store.findEntry( workflowId );
                                    // A workflow context is required; the OfBiz implementation is used.
                                    Map transientVars = ( inputs == null ) ? new HashMap() : new HashMap( inputs );
                                    // The workflow context carries the user name, or null when
                                    // there is no logged-in user.
                                    transientVars.put( "context", new OfbizWorkflowContext( user != null ? user.getName() : null ) );
                                    transientVars.put( "entry", entry );
                                    transientVars.put( "store", store );
                                    transientVars.put( "configuration", getConfiguration() );
                                    transientVars.put( "descriptor", workflow.getDescriptor() );
                                    isConditionApplicable = condition.passesCondition( transientVars, args, ps );
                                }
                                conditionEvaluated = true;
                            }
                            catch ( com.opensymphony.workflow.WorkflowException e )
                            {
                                // A failed resolution is logged only as a warning. The result
                                // stays at the default value.
                                log.warn( e.getLocalizedMessage() );
                            }
                        }
                    }
                    else
                    {
                        isConditionApplicable = ( new Boolean( attribute ) ).booleanValue();
                    }
                }
            }
        }
        catch ( WorkflowException e )
        {
            // Wraps the checked JIRA WorkflowException from getEditActionDescriptor in an
            // unchecked one, so the boolean callers need not declare it.
            throw new NestableRuntimeException(
                e + " when trying to access workflow for issue " + _issue, e );
        }

        return ( isConditionApplicable );
    }
    
    //{{{ Accessors methods

    /**
     * Returns the {@link JiraAuthenticationContext}, looked up lazily.
     * @return the JIRA authentication context
     */
    protected JiraAuthenticationContext getAuthenticationContext()
    {
        // Looked up once and then kept in the field.
        if ( this.authenticationContext == null )
        {
            this.authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        }
        return this.authenticationContext;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    /**
     * Must be called before any condition attribute falls through to the OSWorkflow class path.
     */
    public void setConfiguration( Configuration configuration )
    {
        this.configuration = configuration;
    }
    //}}}

}
