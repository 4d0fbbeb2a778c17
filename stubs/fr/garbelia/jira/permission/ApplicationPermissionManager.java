// Stand-in for the maker's permission library: the application permissions a plug-in offers.
package fr.garbelia.jira.permission;

import java.util.Collection;

public interface ApplicationPermissionManager {

    Collection<ApplicationPermission> getAllApplicationPermissions();
}
