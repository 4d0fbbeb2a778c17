// Stand-in for the maker's library: the action saving the application permission of a field configuration.
package com.garbelia.commons.jira.customfields.config.actions;

import java.util.Map;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.garbelia.commons.jira.customfields.config.PermissionFieldConfigItemType;
import com.opensymphony.util.TextUtils;

import fr.garbelia.jira.permission.ApplicationPermissionManager;

public abstract class AbstractEditPermissionSettingsAction extends JiraWebActionSupport {

    private final GenericConfigManager genericConfigManager;
    private final ApplicationPermissionManager applicationPermissionManager;
    private Long fieldConfigId;
    private String permissionId;

    public AbstractEditPermissionSettingsAction(GenericConfigManager _genericConfigManager, ApplicationPermissionManager _applicationPermissionManager) {
        genericConfigManager = _genericConfigManager;
        applicationPermissionManager = _applicationPermissionManager;
    }

    /** Shows the permission saved for the field configuration. */
    public String doDefault() throws Exception {
        Object saved = genericConfigManager.retrieve(PermissionFieldConfigItemType.DATA_TYPE, String.valueOf(fieldConfigId));
        permissionId = saved == null ? null : saved.toString();
        return INPUT;
    }

    /** Saves the chosen permission for the field configuration; an empty choice clears it. */
    protected String doExecute() throws Exception {
        genericConfigManager.update(PermissionFieldConfigItemType.DATA_TYPE, String.valueOf(fieldConfigId), TextUtils.stringSet(permissionId) ? permissionId : null);
        return SUCCESS;
    }

    public Map getGroupedPermissions() {
        return applicationPermissionManager.getGroupedApplicationPermissions();
    }

    public Long getFieldConfigId() {
        return fieldConfigId;
    }

    public void setFieldConfigId(Long _fieldConfigId) {
        fieldConfigId = _fieldConfigId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String _permissionId) {
        permissionId = _permissionId;
    }
}
