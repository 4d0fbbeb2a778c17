// Stand-in for the maker's library: the field configuration item holding one application permission.
package com.garbelia.commons.jira.customfields.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigItemType;

import fr.garbelia.jira.permission.ApplicationPermissionManager;

public class PermissionFieldConfigItemType implements FieldConfigItemType {

    /** Data type under which GenericConfigManager keeps the permission of each field configuration. */
    public static final String DATA_TYPE = "ApplicationPermission";

    private final String actionUrl;

    /** The permission manager and the multiple flag serve the host's display of the item only. */
    public PermissionFieldConfigItemType(ApplicationPermissionManager _applicationPermissionManager, boolean _multiple, String _actionUrl) {
        actionUrl = _actionUrl;
    }

    public String getBaseEditUrl() {
        return actionUrl;
    }

    /** The permission id or key saved for the field configuration; null when none is. */
    public static String getPermission(FieldConfig _fieldConfig) {
        Object permission = ComponentAccessor.getComponent(GenericConfigManager.class).retrieve(DATA_TYPE, String.valueOf(_fieldConfig.getId()));
        return permission == null ? null : permission.toString();
    }
}
