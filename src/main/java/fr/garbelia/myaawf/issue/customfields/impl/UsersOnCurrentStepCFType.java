/*
 * Defines a custom field type, built on the abstract roles-or-groups-on-current-step field, whose
 * configuration holds one application permission. The configuration screen offers only a
 * permission chooser. The stored permission id, key or short name is read back from the field
 * config and resolved through the application permission manager. getStepPropertyKey turns that
 * permission into a workflow step property name, or uses the custom field id when no permission
 * resolves. Every key it returns ends in ".rolesOrGroups".
 */
package fr.garbelia.myaawf.issue.customfields.impl;

import com.garbelia.commons.jira.customfields.config.PermissionFieldConfigItemType;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigItemType;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.vote.VoteManager;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.web.FieldVisibilityManager;

import fr.garbelia.jira.permission.ApplicationPermission;
import fr.garbelia.jira.permission.ApplicationPermissionManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.workflow.MinyaaWorkflowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class UsersOnCurrentStepCFType extends AbstractUsersFilteredByRolesOrGroupsOnCurrentStepCFType {
    private Logger log = Logger.getLogger(UsersOnCurrentStepCFType.class);

    public static String PERMISSIONS_ID = "permissionId";
    /**
     * Appended to every key that getStepPropertyKey returns, whichever branch built the key.
     */
    public final static String ROLES_OR_GROUPS_SUFIX = ".rolesOrGroups";

    /**
     * Kept only by this subclass. It builds the configuration item, resolves the selected
     * permission and supplies the grouped permission list.
     */
    private final ApplicationPermissionManager applicationPermissionManager;

    public UsersOnCurrentStepCFType(CustomFieldValuePersister customFieldValuePersister, StringConverter stringConverter, GenericConfigManager genericConfigManager, MultiUserConverter multiUserConverter,
            ApplicationProperties applicationProperties, JiraAuthenticationContext authenticationContext, FieldVisibilityManager fieldVisibilityManager, ProjectRoleManager projectRoleManager,
            WatcherManager _watcherManager, VoteManager _voteManager, ApplicationPermissionManager _applicationPermissionManager, JiraBaseUrls jiraBaseUrls, GroupManager groupManager,
            FieldConfigSchemeManager _fieldConfigSchemeManager, MinyaaWorkflowManager _minyaaWorkflowManager) {
        // Passes every collaborator except the permission manager on to the parent constructor.
        super(customFieldValuePersister, stringConverter, genericConfigManager, multiUserConverter, applicationProperties, authenticationContext, fieldVisibilityManager, projectRoleManager,
                _watcherManager, _voteManager, jiraBaseUrls, groupManager, _fieldConfigSchemeManager, _minyaaWorkflowManager);
        this.applicationPermissionManager = _applicationPermissionManager;
    }

    @Override
    public List<FieldConfigItemType> getConfigurationItemTypes() {
        List<FieldConfigItemType> configurationItemTypes = new ArrayList<>();
        configurationItemTypes.add(new PermissionFieldConfigItemType(applicationPermissionManager, false, "EditPermissionSettingsWorkflowAction.jspa"));
        return configurationItemTypes;
    }

    /**
     * Example: a permission whose key is "EDIT_ISSUES" becomes "EDIT ISSUES", then "Edit Issues"
     * (capitalizeFully lowercases all letters but the first of each word), then "EditIssues", so
     * the result is "EditIssues.rolesOrGroups". With no selection, or an unknown permission, the
     * custom field id is used instead, for example "customfield_10100.rolesOrGroups".
     */
    public String getStepPropertyKey(FieldConfig _fieldConfig) {
        String key = null;
        String permissionIdOrKey = getSelectedPermissionId(_fieldConfig);
        if(permissionIdOrKey != null){
            // The lookup accepts an id, a key or a short name, so the stored value may be any of
            // these.
            ApplicationPermission applicationPermission = applicationPermissionManager.getApplicationPermissionByIdOrKeyOrShortName(permissionIdOrKey);
            if(applicationPermission != null){
                key = WordUtils.capitalizeFully(applicationPermission.getKey().replace("_" , " ")).replace(" ", "");
            }
        }
        // Covers both a missing selection and a selection the manager cannot resolve.
        if(key == null){
            key = _fieldConfig.getCustomField().getId();
        }
        return key + ROLES_OR_GROUPS_SUFIX;
    }

    /**
     * Returns null when no permission has been chosen; getStepPropertyKey handles that case.
     */
    public String getSelectedPermissionId(FieldConfig _fieldConfig) {
        return PermissionFieldConfigItemType.getPermission(_fieldConfig);
    }

    /**
     * Returns the manager's grouped permissions as given, as a raw Map.
     */
    public Map getGroupedPermissions() {
        return applicationPermissionManager.getGroupedApplicationPermissions();
    }

    /**
     * Always throws, so callers must not request extended configuration from this field type.
     */
    public Object getExtendedConfiguration(FieldConfig _fieldConfig) {
        throw new UnsupportedOperationException();
    }


}
