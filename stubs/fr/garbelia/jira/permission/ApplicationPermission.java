// Stand-in for the maker's permission library: one of the host's project permissions.
package fr.garbelia.jira.permission;

public interface ApplicationPermission {

    /** As EDIT_ISSUES. */
    String getKey();

    String getShortName();
}
