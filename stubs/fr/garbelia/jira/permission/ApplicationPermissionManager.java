// Stand-in for the maker's permission library: the application permissions a plug-in offers.
package fr.garbelia.jira.permission;

import java.util.Collection;
import java.util.Map;

public interface ApplicationPermissionManager {

    /** The permission with that id, key or short name; null when none has. */
    ApplicationPermission getApplicationPermissionByIdOrKeyOrShortName(String idOrKeyOrShortName);

    /** The permissions by the name of their group. */
    Map<String, Collection<ApplicationPermission>> getGroupedApplicationPermissions();

    Collection<ApplicationPermission> getAllApplicationPermissions();
}
