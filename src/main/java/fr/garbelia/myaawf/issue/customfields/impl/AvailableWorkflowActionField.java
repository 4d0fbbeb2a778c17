/*
 * Calculated custom field used only for display. It renders no stored value; instead,
 * getVelocityParameters exposes an ordered map from transition URL to transition display name for
 * the issue's available workflow actions. loadAvailableActions builds a workflow for the current
 * user and reloads the issue by id. It asks the workflow which action ids are available, and
 * getUrl turns each id into a relative link. The value conversion methods all return null.
 */
package fr.garbelia.myaawf.issue.customfields.impl;

import com.garbelia.jira.common.workflow.helper.WorkflowHelper;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;
import org.ofbiz.core.entity.GenericValue;

public class AvailableWorkflowActionField
	extends CalculatedCFType
{
	private static final Logger log = Logger.getLogger(AvailableWorkflowActionField.class);
	private final JiraAuthenticationContext authenticationContext;
	private final IssueManager issueManager;

	/**
	 * @param issueManager
	 * @param authenticationContext
	 */
	public AvailableWorkflowActionField(IssueManager issueManager,
										JiraAuthenticationContext authenticationContext)

	{
		super();
		this.authenticationContext = authenticationContext;
		this.issueManager = issueManager;

	}

/**
	 * Return a map<url, label>
	 * 
	 * @param issue
	 */
	private final Map loadAvailableActions( final Issue issue )
	{

		// Keeps insertion order, so links appear in the order the workflow returns action ids.
		// Keys stay distinct because each URL embeds its action id.
		Map availableActions = new ListOrderedMap();
		try
		{
			// With no logged-in user, the workflow is built with a null caller name.
			Workflow wf = ComponentAccessor.getWorkflowManager().makeWorkflow(getRemoteUser() == null ? null : getRemoteUser().getName());

			WorkflowDescriptor wd = null;
			// The stored issue supplies the workflow and its id, while the passed issue supplies
			// the project key and the id used in URLs.
			Issue originalIssue = this.issueManager.getIssueObject(issue.getId());
			wd = ComponentAccessor.getWorkflowManager()
              .getWorkflow(originalIssue).getDescriptor();

			HashMap inputs = new HashMap();
			inputs.put( "pkey", issue.getProjectObject().getKey() );
			inputs.put( "issue", issue );
			inputs.put("originalissueobject", originalIssue);

			// try to retrieve all available actions for current issue
			int[] actionIds = wf.getAvailableActions(originalIssue.getWorkflowId(), inputs);
			for ( int i = 0; i < actionIds.length; i++ )
			{
				int actionId = actionIds[ i ];
				availableActions.put(getUrl(issue, actionId, wd), getWorkflowTransitionDisplayName(wd.getAction(actionId)));
			}
		}
		catch ( Exception e )
		{
      // Any failure is logged, and the map built so far is returned, possibly empty.
      log.error(e);
		}

		return availableActions;
	}
		
	public static String getWorkflowTransitionDisplayName(ActionDescriptor descriptor) {
			return WorkflowHelper.getWorkflowTransitionDisplayName(descriptor);
		}

	public Map getVelocityParameters( final Issue issue, final CustomField field, final FieldLayoutItem fieldLayoutItem )
	{
		final Map map = new HashMap();

		// The template reads the map under this exact key.
		map.put( "availableWorklowActions", loadAvailableActions( issue ) );

		return map;
	}
	
	/**
	 * Return the issue corresponding to a given GenericValue.
	 * 
	 * @param issueGV
	 * @return the issue corresponding to the given GenericValue.
	 */
	public MutableIssue getIssueObject( final GenericValue issueGV )
	{
		final IssueFactory issueFactory = ComponentAccessor.getIssueFactory();
		return issueFactory.getIssue( issueGV );
	}

	public Object getValueFromIssue(CustomField customField, Issue issue)
	{
		return null;
	}

	public String getStringFromSingularObject(Object value) {

		return null;
	}

	public Object getSingularObjectFromString(String value)
			throws FieldValidationException {

		return null;
	}

	private User getRemoteUser() {
		// Converts the authenticated ApplicationUser to its directory User, or null when nobody is
		// logged in.
		return this.authenticationContext.getUser() == null ? null
				: this.authenticationContext.getUser().getDirectoryUser();
	}
	
private String getUrl(Issue issue, int action, WorkflowDescriptor wd) throws Exception
{
	String view = wd.getAction(action).getView();

	String baseUrl;

	StringBuffer urlParams = new StringBuffer();
	// An action with a view goes to the comment and assign form; otherwise it goes to the
	// dispatcher. For example, issue 10100 and action 21 with no view give
	// "WorkflowUIDispatcher.jspa?id=10100&action=21&returnUrl=IssueNavigator.jspa", with no
	// context path.
	if (TextUtils.stringSet(view))
	{
		baseUrl="CommentAssignIssue!default.jspa?";
	}
	else
	{
		// view isn't set, go to WorkflowUIDispatcher
		baseUrl = "WorkflowUIDispatcher.jspa?";
	}

	urlParams.append(baseUrl).append("id").append("=").append(issue.getId());
	urlParams.append("&").append("action").append("=").append(action);
	urlParams.append("&").append("returnUrl").append("=").append("IssueNavigator.jspa");

	return urlParams.toString();
}
	
}
