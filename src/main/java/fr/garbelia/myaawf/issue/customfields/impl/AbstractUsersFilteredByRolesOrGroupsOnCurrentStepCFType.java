/*
 * Computes a read-only multi-user value: the users named by a meta attribute on the workflow step
 * or action that is active for the issue. getValueFromIssue first applies the optimised user
 * lookup setting, then builds a fresh UserListBuilder. The builder resolves the field config and
 * reads the attribute keyed by the subclass's getStepPropertyKey. It splits the attribute on
 * commas and sorts each token into groups, project roles or issue roles, each optionally gated by
 * an IfAssigned or IfNotAssigned condition. Members of all three kinds are merged into one
 * name-ordered set. The create, update, remove and default-setting overloads shown do nothing, and
 * the default value is null.
 */
package fr.garbelia.myaawf.issue.customfields.impl;

import com.garbelia.jira.plugin.settings.managers.SettingsAccessor;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.properties.JiraSystemProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comparator.ApplicationUserBestNameComparator;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.context.IssueContextImpl;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.vote.VoteManager;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleActors;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.DescriptorHelper;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.commons.jira.helper.IssueRolesHelper;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.issue.CompatibilityHelper;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.MinyaaWorkflowManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ofbiz.core.entity.GenericValue;

public abstract class AbstractUsersFilteredByRolesOrGroupsOnCurrentStepCFType
		extends AbstractMultiUserCFType {

	/**
	 * One logger per instance; the inner classes log through it too.
	 */
	private Logger log = Logger.getLogger(AbstractUsersFilteredByRolesOrGroupsOnCurrentStepCFType.class);

	public static final String BY_ROLE = "byRole";
	public static final String BY_GROUP = "byGroup";
	public static final String BY_ISSUE_ROLE = "byIssue";
	/**
	 * Token syntax is prefix, optional parenthesised condition, colon, value. For
	 * "role(IfAssigned):Developers", group 3 is "IfAssigned" and group 5 is "Developers". For
	 * "role:10000", group 3 is null and the value is "10000". Matching is case-sensitive and must
	 * cover the whole token, so "Role:x" matches none of the three patterns.
	 */
	public static final String ROLE_PATTERN = "(role(\\((.*)\\))?)(:)(.*)";
	public static final String GROUP_PATTERN = "(group(\\((.*)\\))?)(:)(.*)";
	public static final String ISSUE_ROLE_PATTERN = "(issue(\\((.*)\\))?)(:)(.*)";
	/**
	 * Tokens are split on this character, so a group or role name containing a comma cannot be
	 * expressed.
	 */
	public static final String ITEM_SEPARATOR_VALUE = ",";
	/**
	 * Shared comparator used for the final sort in getValueFromIssue.
	 */
	public static final ApplicationUserBestNameComparator NAME_COMPARATOR = new ApplicationUserBestNameComparator();

	protected MultiUserConverter multiUserConverter;
	protected ProjectRoleManager projectRoleManager;
	protected WatcherManager watcherManager;
	protected VoteManager voteManager;
	protected GroupManager groupManager;

	private FieldConfigSchemeManager fieldConfigSchemeManager;
	private FieldVisibilityManager fieldVisibilityManager;

	private final MinyaaWorkflowManager minyaaWorkflowManager;

	private JiraAuthenticationContext authenticationContext;

	/**
	 * Supplies the license check and the plugin key used in the license warning.
	 */
	private final Product product = ProductImpl.getInstance();
	protected final SettingsAccessor settingsAccessor;

	public AbstractUsersFilteredByRolesOrGroupsOnCurrentStepCFType(
			CustomFieldValuePersister customFieldValuePersister,
			StringConverter stringConverter,
			GenericConfigManager genericConfigManager,
			MultiUserConverter multiUserConverter,
			ApplicationProperties applicationProperties,
			JiraAuthenticationContext authenticationContext,
			FieldVisibilityManager fieldVisibilityManager,
			ProjectRoleManager projectRoleManager,
			WatcherManager _watcherManager,
			VoteManager _voteManager,
			JiraBaseUrls jiraBaseUrls,
			GroupManager groupManager,
			FieldConfigSchemeManager fieldConfigSchemeManager,
			MinyaaWorkflowManager _minyaaWorkflowManager) {
		super(customFieldValuePersister, genericConfigManager,
				multiUserConverter, applicationProperties, authenticationContext,
				CompatibilityHelper.getUserSearchService(), fieldVisibilityManager, jiraBaseUrls);
		this.fieldVisibilityManager = fieldVisibilityManager;
		this.multiUserConverter = multiUserConverter;
		this.projectRoleManager = projectRoleManager;
		this.watcherManager = _watcherManager;
		this.voteManager = _voteManager;
		this.groupManager = groupManager;
		this.authenticationContext = authenticationContext;
		this.minyaaWorkflowManager = _minyaaWorkflowManager;
		this.fieldConfigSchemeManager = fieldConfigSchemeManager;

		// Looked up from the OSGi container at construction rather than injected;
		// applyOptimisedUserLookupSettings reads it on every value read.
		settingsAccessor = ComponentAccessor.getOSGiComponentInstanceOfType(SettingsAccessor.class);
	}

	/**
	 * Key of the workflow meta attribute holding the roles, groups and issue
	 * roles to filter on.
	 */
	protected abstract String getStepPropertyKey(FieldConfig _fieldConfig);

	/**
	 * @return the filtered users
	 */
	protected Collection<ApplicationUser> getFilteredUsers(Issue _issue,
			CustomField _customField) {
		// A new builder is made per call, so nothing is cached between reads and the builder's set
		// starts empty.
		UserListBuilder builder = new UserListBuilder(_issue, _customField);
		return builder.getFilteredUsers();

	}

	private Collection getSupportedIssueRoles() {
		Collection issueRoles = new ArrayList<String>();
		issueRoles.add("assignee");
		issueRoles.add("reporter");
		issueRoles.add("watcher");
		issueRoles.add("voter");
		return issueRoles;
	}

	/**
	 * 
	 * @param _roleNameOrId
	 * @return
	 */
	private ProjectRole getProjectRole(String _roleNameOrId) {
		// Resolves a role by numeric id first, then by name. "10002" looks up id 10002 and, if no
		// role has that id, a role named "10002". "Developers" throws NumberFormatException, which
		// is swallowed, and goes straight to the name lookup. Returns null when neither lookup
		// finds a role.
		ProjectRole projectRole = null;
		try {
			Long roleId = Long.valueOf(_roleNameOrId);
			projectRole = projectRoleManager.getProjectRole(roleId);
		} catch (NumberFormatException nfe) {
			// ignore
		}
		if (projectRole == null) {
			// Maybe it was the name of the role ???
			projectRole = projectRoleManager.getProjectRole(_roleNameOrId);
		}

		return projectRole;
	}

	/**
	 * Parses one token against one of the three patterns. On a non-match, isMatching stays false
	 * and condition and value stay null. The pattern is recompiled for every token.
	 */
	class Criteria {
		boolean isMatching = false;
		String condition = null;
		String value = null;

		public Criteria(String token, String pattern) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(token);
			if (m.matches()) {
				isMatching = true;
				// Group 3 is the text inside the parentheses, or null when there are none. Group 5
				// is everything after the colon that follows the prefix, so "role:a:b" yields
				// "a:b" and "role:" yields an empty value.
				condition = m.group(3);
				value = m.group(5);
			}
		}
	}

	/* Overriden methods */

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#getStringFromSingularObject(java.lang.Object)
	 */
	@Override
	public String getStringFromSingularObject(ApplicationUser user) {
		// toUser hands the ApplicationUser on unchanged, the type the converter takes.
		return multiUserConverter.getString(CompatibilityHelper.toUser(user));
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#getSingularObjectFromString(java.lang.String)
	 */
	@Override
	public ApplicationUser getSingularObjectFromString(String s) throws FieldValidationException {
		return multiUserConverter.getUserFromDbString(s);
	}

	/**
	 * @param _customField
	 * @param _issue
	 * @param _filteredUsers
	 */
	private void logLicenseWarning(CustomField _customField,
			Issue _issue, List<ApplicationUser> _filteredUsers) {
		// The warning carries the plugin key, field name, issue key and the count of users found.
		StringBuffer msg = new StringBuffer();
		msg.append("Plugin [" + product.getPluginKey()
				+ "] is not licensed !\n");
		msg
				.append("Customfield ["
						+ _customField.getName()
						+ "] for ["
						+ _issue.getKey()
						+ "] has "
						+ _filteredUsers.size()
						+ " matching users not returned, due to the invalid license.");
		this.log.warn(msg.toString());
	}

	/**
	 * Optimised User Lookup.
	 */
	private void applyOptimisedUserLookupSettings() {
		// The stored setting is a "disabled" flag, so it is negated. The result is written to a
		// JIRA system property on every value read, so a settings change takes effect on the next
		// read of any such field.
		Boolean isEnabled = !settingsAccessor
				.getBoolean("myaawf.settings.optimised.user.lookup.disabled"); 
		JiraSystemProperties.getInstance().setProperty(
				"com.atlassian.jira.use.optimised.user.lookup",
				isEnabled.toString()); 
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#getValueFromIssue(com.atlassian.jira.issue.custom.CustomField, com.atlassian.jira.issue.Issue)
	 */
	@Override
	public Collection<ApplicationUser> getValueFromIssue(CustomField customField,
			Issue issue) {
		// Applied before any user lookup so the lookups below run under the current setting.
		applyOptimisedUserLookupSettings();
		Collection<ApplicationUser> filteredUsers = getFilteredUsers(issue,
				customField);
		List<ApplicationUser> l = new ArrayList<ApplicationUser>(filteredUsers);
		// With an invalid license, a warning is logged and the copied list is returned without the
		// explicit sort.
		if (!this.product.isLicenseValid()) {
			logLicenseWarning(customField, issue, l);
			return l;
		}
		// Sorts by best name; the builder's TreeSet already uses the same comparator class.
		Collections.sort(l, NAME_COMPARATOR);
		return l;
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#remove(com.atlassian.jira.issue.custom.CustomField)
	 */
	public Set<Long> remove(CustomField field) {
		// Reports that no issues were affected.
		return Collections.emptySet();
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.config.item.ConfigurableFieldItem#validateFromParams(com.atlassian.jira.issue.custom.view.CustomFieldParams,
	 *      com.atlassian.jira.util.ErrorCollection,
	 *      com.atlassian.jira.issue.custom.config.item.FieldConfig)
	 */
	public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo,
			FieldConfig config) {
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#createValue(com.atlassian.jira.issue.custom.CustomField,
	 *      com.atlassian.jira.issue.Issue, java.lang.Object)
	 */
	public void createValue(CustomField field, Issue issue, User value) {
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#updateValue(com.atlassian.jira.issue.custom.CustomField,
	 *      com.atlassian.jira.issue.Issue, java.lang.Object)
	 */
	public void updateValue(CustomField field, Issue issue, User value) {
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#removeValue(com.atlassian.jira.issue.custom.CustomField,
	 *      org.ofbiz.core.entity.GenericValue, java.lang.Object)
	 */
	public void removeValue(CustomField field, GenericValue issueValue,
			Object value) {
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.config.item.ConfigurableFieldItem#getDefaultValue(com.atlassian.jira.issue.custom.config.item.FieldConfig)
	 */
	@Override
	public Collection<ApplicationUser> getDefaultValue(FieldConfig fieldConfig) {
		// The field has no default value.
		return null;
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.config.item.ConfigurableFieldItem#setDefaultValue(com.atlassian.jira.issue.custom.config.item.FieldConfig,
	 *      java.lang.Object)
	 */
	public void setDefaultValue(FieldConfig fieldConfig, User value) {
	}

	/*
	 * @see com.atlassian.jira.issue.customfields.impl.AbstractMultiUserCFType#getChangelogValue(com.atlassian.jira.issue.custom.CustomField,
	 *      java.lang.Object)
	 */
	public String getChangelogValue(CustomField field, User value) {
		// No changelog text is produced.
		return null;
	}

	/**
	 * 
	 * @param _issue
	 */
	public static IssueContext getIssueContext(IssueContext _issue) {
		// Copies only project and issue type into a new context; a null issue gives a context with
		// null project and issue type. UserListBuilder uses it to pick the relevant field config.
		IssueContextImpl issueContextImpl = null;
		if (_issue != null) {
			issueContextImpl = new IssueContextImpl(_issue.getProjectObject(),
					_issue.getIssueTypeObject());
		} else {
			issueContextImpl = new IssueContextImpl((Long) null, (String) null);
		}
		return issueContextImpl;
	}

	/**
	 * Non-static inner class: it uses the outer instance's managers, logger and
	 * getStepPropertyKey. It is meant for one issue and one call.
	 */
	public class UserListBuilder {

		/**
		 * Users from groups, roles and issue roles accumulate here; entries the comparator treats
		 * as equal collapse to one.
		 */
		public Collection<ApplicationUser> filteredUsers = new TreeSet<ApplicationUser>(new ApplicationUserBestNameComparator());
		final Issue issue;
		final CustomField customField;
		final FieldConfig fieldConfig;

		public UserListBuilder(Issue _issue, CustomField _customField) {
			this.issue = _issue;
			this.customField = _customField;
			// The config is resolved once, from the issue's project and issue type. It selects
			// which meta attribute key getStepPropertyKey returns.
			this.fieldConfig = fieldConfigSchemeManager
					.getRelevantConfig(getIssueContext(_issue), _customField);
		}

		/**
		 * @return
		 */
		public Collection<ApplicationUser> getFilteredUsers() {
			// The map always holds all three keys, so the get calls below never return null even
			// when the attribute is absent.
			Map<String, Collection> assignableRolesOrGroups = getFilteredRolesGroups();

			Project project = issue.getProjectObject();
			// Unknown group names are logged and skipped rather than failing the whole value.
			for (Iterator<String> groupIterator = assignableRolesOrGroups
					.get(BY_GROUP).iterator(); groupIterator.hasNext();) {
				String groupName = groupIterator.next();
				Group group = groupManager.getGroup(groupName);
				if (group != null) {
					filteredUsers.addAll(CompatibilityHelper.toUsers(groupManager.getUsersInGroup(group)));
				} else {
					log.error("Group " + groupName + " is unknown !!");
				}
			}

			for (Iterator roleIterator = assignableRolesOrGroups.get(BY_ROLE)
					.iterator(); roleIterator.hasNext();) {
				ProjectRole projectRole = (ProjectRole) roleIterator.next();
				// Role actors are resolved for the issue's project, so the same role token yields
				// different users in different projects.
				ProjectRoleActors projectRoleActors = projectRoleManager
						.getProjectRoleActors(projectRole, project);
				filteredUsers.addAll(CompatibilityHelper.toUsers(projectRoleActors.getUsers()));

			}

			for (Iterator issueRoleIterator = assignableRolesOrGroups
					.get(BY_ISSUE_ROLE).iterator(); issueRoleIterator
					.hasNext();) {
				String issueRoleName = (String) issueRoleIterator.next();
				filteredUsers.addAll(getIssueRoleMembers(issue, issueRoleName));
			}

			return filteredUsers;
		}

		/**
		 * @param _issue
		 * @param _issueRoleName
		 * @return
		 */
		private Collection<ApplicationUser> getIssueRoleMembers(Issue _issue,
				String _issueRoleName) {
			// Unrecognised names fall through every branch and return an empty set; issue role
			// values are not validated at parse time, so "issue:owner" adds nobody and logs
			// nothing.
			Collection<ApplicationUser> members = new TreeSet<ApplicationUser>(
					new ApplicationUserBestNameComparator());

			// An unassigned issue, or one without a reporter, adds no member.
			if ("assignee".equals(_issueRoleName) && _issue.getAssignee() != null) {
				members.add(CompatibilityHelper.toApplicationUser(_issue.getAssignee()));
			} else if ("reporter".equals(_issueRoleName) && _issue.getReporter() != null) {
				members.add(CompatibilityHelper.toApplicationUser(_issue.getReporter()));
			} else if ("watcher".equals(_issueRoleName)) {
				/*members can directly contains lists of ApplicationUsers. No more conversion needed :) */
				members.addAll(IssueRolesHelper.getWatchers(watcherManager,
						getI18nBean().getLocale(), _issue));
			} else if ("voter".equals(_issueRoleName)) {
				/*members can directly contains lists of ApplicationUsers. No more conversion needed :) */
				members.addAll(IssueRolesHelper.getVoters(voteManager,
						getI18nBean().getLocale(), _issue));
			}
			return members;
		}

		/**
		 * 
		 * @return
		 */
		public Map<String, Collection> getFilteredRolesGroups() {
			// The active step or action descriptor for the issue; its meta attributes hold the
			// filter tokens.
			AbstractDescriptor descriptor = minyaaWorkflowManager
					.getActiveDescriptor(issue);
			Map<String, Collection> filteredRolesGroups = new HashMap<String, Collection>();
			ArrayList<ProjectRole> filteredRoles = new ArrayList<ProjectRole>();
			ArrayList<String> filteredGroups = new ArrayList<String>();
			ArrayList<String> filteredIssueRoles = new ArrayList<String>();
			filteredRolesGroups.put(BY_GROUP, filteredGroups);
			filteredRolesGroups.put(BY_ROLE, filteredRoles);
			filteredRolesGroups.put(BY_ISSUE_ROLE, filteredIssueRoles);

			// Any exception is logged, and the map is still returned with whatever was collected
			// before the failure.
			try {
				String attributeValue = (String) minyaaWorkflowManager
						.getMetaAttributes(descriptor).get(
								getStepPropertyKey(fieldConfig));
				if (attributeValue != null) {
					// StringTokenizer drops empty tokens, so "group:a,,role:b" gives two tokens;
					// trim then strips surrounding spaces.
					StringTokenizer st = new StringTokenizer(attributeValue,
							ITEM_SEPARATOR_VALUE);
					while (st.hasMoreTokens()) {
						String token = st.nextToken().trim();
						// Short-circuit order: group is tried first, then role, then issue role,
						// and the first pattern that matches claims the token. A matching token
						// counts as valid even when its condition fails or its name is unknown.
						// For example, "group(IfAssigned):jira-users" on an unassigned issue adds
						// nothing and reaches no error log. Only tokens that match no pattern are
						// logged here.
						if (appendGroupName(filteredGroups, token)
								|| appendProjectRoles(filteredRoles, token)
								|| appendIssueRole(filteredIssueRoles, token)) {
							/* Valid settings ... Do nothing ... */
						} else {
							logErrorMessage(token, descriptor);
						}
					}
				}
			} catch (Exception e) {
				log.error(e, e);
			}
			return filteredRolesGroups;
		}

		/**
		 * 
		 * @param _token
		 */
		private void logErrorMessage(String _token,
				AbstractDescriptor _descriptor) {
			String workflowName = null;
			// Prefers the step name and falls back to the action name; both are null when the
			// descriptor is neither kind.
			String stepName = _descriptor instanceof StepDescriptor ? ((StepDescriptor) _descriptor)
					.getName()
					: null;
			String actionName = _descriptor instanceof ActionDescriptor ? ((ActionDescriptor) _descriptor)
					.getName()
					: null;
			String stepOrActionName = stepName != null ? stepName : actionName;
			// Any failure getting the workflow name, such as a parent of another type, falls back
			// to a placeholder so the message can still be logged.
			try {
				workflowName = DescriptorHelper.getName((WorkflowDescriptor) _descriptor.getParent());
			} catch (Exception e) {
				workflowName = "Not identified"; 
			}
			String errorMsg = java.text.MessageFormat
					.format(
							"Invalid settings in in Workflow [{0}], Step or Action [{1}] : {2} is unknown ...",
							new String[] { workflowName, stepOrActionName,
									_token });
			log.error(errorMsg);
		}

		/**
		 * 
		 * @param filteredRoles
		 * @param token
		 * @return
		 */
		private boolean appendProjectRoles(ArrayList<ProjectRole> filteredRoles,
				String token) {
			Criteria criteria = new Criteria(token, ROLE_PATTERN);
			// The condition is checked before the lookup, so a failed condition skips the role
			// without logging. The value may be a role id or a role name.
			if (criteria.isMatching && evaluateConditon(criteria.condition)) {
				ProjectRole projectRole = getProjectRole(criteria.value);
				if (projectRole != null) {
					filteredRoles.add(projectRole);
				} else {
					String errorMsg = MessageFormat.format(
							"[{0}] is not a known Project Role !!",
							new String[] { criteria.value });
					log.error(errorMsg);
				}
			}
			return criteria.isMatching;
		}
		
		/**
		 * 
		 * @param filteredGroups
		 * @param token
		 * @return
		 */
		private boolean appendGroupName(ArrayList<String> filteredGroups,
				String token) {
			Criteria criteria = new Criteria(token, GROUP_PATTERN);
			if (criteria.isMatching && evaluateConditon(criteria.condition)) {
				String groupName = criteria.value;
				// Group existence is checked at parse time; an unknown group is logged and
				// dropped, but the token still counts as matched.
				Group group = groupManager.getGroup(groupName);
				if (group != null) {
					filteredGroups.add(groupName);
				} else {
					log.error("Group " + groupName + " est inexistant. !!");
					}
			}
			return criteria.isMatching;
		}

		/**
		 * 
		 * @param filteredIssueRoles
		 * @param token
		 * @return
		 */
		private boolean appendIssueRole(ArrayList<String> filteredIssueRoles,
				String token) {
			Criteria criteria = new Criteria(token, ISSUE_ROLE_PATTERN);
			if (criteria.isMatching && evaluateConditon(criteria.condition)) {
				// The value is stored as written; getIssueRoleMembers decides whether it means
				// anything.
				filteredIssueRoles.add(criteria.value);
			}
			return criteria.isMatching;
		}

		/**
		 * IfAssigned | IfNotAssigned 
		 * 
		 * @param _condition
		 * @return
		 */
		private boolean evaluateConditon(String _condition) {
			// No parentheses means no condition, which passes. Names are compared
			// case-insensitively, so "ifassigned" works. Anything else, including the empty
			// condition from "role():x", is logged and fails, which drops that token's entry.
			boolean passed = false;
			if (_condition == null) {
				passed = true;
			} else if (_condition.equalsIgnoreCase("IfAssigned")) {
				passed = (issue.getAssignee() != null);
			} else if (_condition.equalsIgnoreCase("IfNotAssigned")) {
				passed = (issue.getAssignee() == null);
			} else {
				String errorMsg = java.text.MessageFormat.format(
						"[{0}] is an unknown condition ...",
						new String[] { _condition });
				log.error(errorMsg);
			}
			return passed;
		}

	}

}
