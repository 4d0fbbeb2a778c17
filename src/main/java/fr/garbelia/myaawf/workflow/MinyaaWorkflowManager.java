package fr.garbelia.myaawf.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.WorkflowException;
import com.opensymphony.workflow.config.Configuration;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Reads behaviour flags from workflow meta-attributes. For an issue, the current status's linked
 * step is checked first, and the edit global action is checked only when the step lacks the key.
 * The boolean checks accept "true"/"false" in any case, or the name of a condition. A web fragment
 * condition receives CONTEXT_KEY_USER, CONTEXT_KEY_HELPER and "issue" in its context. An
 * OSWorkflow condition needs the Configuration supplied through setConfiguration beforehand. When
 * nothing is found or evaluated, the given default is returned. In DefaultMinyaaWorkflowManager,
 * the one-argument overloads default to true for workable, editable and deletable, and to false
 * for worklog type required. There, checked workflow errors from these checks surface as unchecked
 * exceptions, while validateIssue and getEditActionDescriptor declare WorkflowException.
 */
public interface MinyaaWorkflowManager
{
    /** Context key constant for the "current user" entry. */
    String CONTEXT_KEY_USER = "user";

    /** Context key constant for the "JIRA helper" entry. */
    String CONTEXT_KEY_HELPER = "helper";

    /**
     * Validates the specified JIRA issue at the "Edit Issue" step of the workflow.
     * 
     * @param remoteUserName (?) The name of the remote user.
     * @param fields Parameters passed by the servlet.
     * 
     * @throws WorkflowException Thrown when errors occur during issue
     *         validation.
     */
    void validateIssue( String remoteUserName, Map fields ) throws WorkflowException;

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
    ActionDescriptor getEditActionDescriptor( Issue _issue ) throws WorkflowException;

    /**
     * Returns the currently active step descriptor associated with the specified JIRA issue.
     * 
     * @param _issue The JIRA issue to return the active step descriptor for. This must not be <code>null</code>.
     * 
     * @return A JIRA workflow step descriptor object (or <code>null</code> if the step descriptor cannot be found).
     */
    StepDescriptor getCurrentStepDescriptor( Issue _issue );

    /**
     * Returns the currently active descriptor associated with the
     * specified JIRA issue. This descriptor can either be a
     * {@link StepDescriptor} or an {@link ActionDescriptor}.
     * (this is different behavior than what you get using
     * {@link #getCurrentStepDescriptor(Issue)} or
     * {@link #getEditActionDescriptor(Issue)}.
     * 
     * @param _issue The JIRA issue to return the active descriptor for. This must not be <code>null</code>.
     * 
     * @return An abstract JIRA workflow descriptor object (or <code>null</code> if the descriptor cannot be found).
     */
    AbstractDescriptor getActiveDescriptor( Issue _issue );

    /**
     * Returns the set of meta-attributes associated with the specified JIRA workflow descriptor.
     * 
     * @param _descriptor A JIRA workflow step, action, or global descriptor object. If <code>null</code> the
     *        method will return <code>null</code>.
     *        
     * 
     * @return A {@link Map} instance representing the set of meta-attributes in the specified descriptor
     *         (an empty <em>read-only</em> map for other descriptor types).
     */
    Map getMetaAttributes( AbstractDescriptor _descriptor );

    /**
     * Determines whether or not the specified JIRA issue is currently workable.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * 
     * @return <code>true</code> if the issue is workable,
     *         <code>false</code> if the issue <em>is not</em> currently workable.
     */
    boolean isWorkable( Issue _issue );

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
    boolean isWorkable( Issue _issue, boolean _defaultValue );

    /**
     * Returns whether or not the specified JIRA issue requires a worklog type to be saved on it.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     */
    boolean isWorklogTypeRequired( Issue _issue );

    /**
     * Returns the list of allowed worklog types for the given JIRA issue.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     *        
     */
    List getAllowedWorklogTypesIds( Issue _issue );

    /**
     * Returns whether or not the specified JIRA issue requires a worklog type to be saved on it.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue requires a worklog type.
     *        
     * @return <code>true</code> if the issue requires a worklog type, <code>false</code> otherwise.
     */
    boolean isWorklogTypeRequired( Issue _issue,
                                   boolean _defaultValue );

    /**
     * Returns whether or not the specified JIRA issue can be deleted.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     *        
     */
    boolean isDeletable( Issue _issue );

    /**
     * Returns whether or not the specified JIRA issue can be edited.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     *        
     */
    boolean isEditable( Issue _issue );

    /**
     * Returns whether or not the specified JIRA issue can be edited.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue may be edited.
     *        
     */
    boolean isEditable( Issue _issue, boolean _defaultValue );

    /**
     * Returns whether or not the specified JIRA issue can be deleted.
     * 
     * @param _issue The JIRA issue to test. This must not be <code>null</code>.
     * @param _defaultValue The default value to return if we cannot determine
     *        whether or not the issue may be deleted.
     *        
     */
    boolean isDeletable( Issue _issue, boolean _defaultValue );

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
    boolean isConditionApplicable( Issue _issue,
                                   String _conditionMetaAttributeKey,
                                   boolean _defaultValue );

    /**
     * The getter for our OSWorkflow configuration.
     * @return our OSWorkflow {@link Configuration}.
     */
    public Configuration getConfiguration();

    /**
     * The setter for our OSWorkflow configuration.
     * @param configuration our OSWorkflow {@link Configuration}.
     */
    public void setConfiguration( Configuration configuration );

}
