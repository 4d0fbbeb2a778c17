// Stand-in for the maker's permission library: one application permission.
package fr.garbelia.jira.permission;

public interface ApplicationPermission {

    String getShortName();
}
