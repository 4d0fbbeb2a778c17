// Stand-in for the maker's permission library: a user's administration rights, from the host's global permissions.
package fr.garbelia.jira.permission;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.user.ApplicationUser;

public class PluginPermissionManager {

    private final GlobalPermissionManager globalPermissionManager;

    public PluginPermissionManager(GlobalPermissionManager _globalPermissionManager) {
        globalPermissionManager = _globalPermissionManager;
    }

    public boolean isAdministrator(ApplicationUser _user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, _user);
    }

    public boolean isSystemAdministrator(ApplicationUser _user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, _user);
    }
}
