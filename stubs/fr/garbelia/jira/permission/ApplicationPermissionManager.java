// Stand-in for the maker's permission library: the application permissions a plug-in offers.
package fr.garbelia.jira.permission;

public interface ApplicationPermissionManager {
}
