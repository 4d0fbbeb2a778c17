// Stand-in for the maker's permission library: the application permissions are the host's project permissions.
package fr.garbelia.jira.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectApplicationPermissionManager implements ApplicationPermissionManager {

    /** The host's project permissions by category: id, key and the short name of its workflow step properties. */
    private static final Object[][] PROJECT_PERMISSIONS = {
        { "Project", 23, "ADMINISTER_PROJECTS", "project" }, { "Project", 10, "BROWSE_PROJECTS", "browse" },
        { "Issue", 11, "CREATE_ISSUES", "create" }, { "Issue", 12, "EDIT_ISSUES", "edit" },
        { "Issue", 13, "ASSIGN_ISSUES", "assign" }, { "Issue", 17, "ASSIGNABLE_USER", "assignable" },
        { "Issue", 14, "RESOLVE_ISSUES", "resolve" }, { "Issue", 18, "CLOSE_ISSUES", "close" },
        { "Issue", 16, "DELETE_ISSUES", "delete" }, { "Issue", 25, "MOVE_ISSUES", "move" },
        { "Issue", 21, "LINK_ISSUES", "link" }, { "Issue", 28, "SCHEDULE_ISSUES", "scheduleissue" },
        { "Issue", 30, "MODIFY_REPORTER", "modifyreporter" }, { "Issue", 26, "SET_ISSUE_SECURITY", "setsecurity" },
        { "Voters and watchers", 31, "VIEW_VOTERS_AND_WATCHERS", "viewvotersandwatchers" },
        { "Voters and watchers", 32, "MANAGE_WATCHERS", "managewatcherlist" },
        { "Comments", 15, "ADD_COMMENTS", "comment" }, { "Comments", 34, "EDIT_ALL_COMMENTS", "commenteditall" },
        { "Comments", 35, "EDIT_OWN_COMMENTS", "commenteditown" }, { "Comments", 36, "DELETE_ALL_COMMENTS", "commentdeleteall" },
        { "Comments", 37, "DELETE_OWN_COMMENTS", "commentdeleteown" },
        { "Attachments", 19, "CREATE_ATTACHMENTS", "attach" }, { "Attachments", 38, "DELETE_ALL_ATTACHMENTS", "attachdeleteall" },
        { "Attachments", 39, "DELETE_OWN_ATTACHMENTS", "attachdeleteown" },
        { "Time tracking", 20, "WORK_ON_ISSUES", "work" }, { "Time tracking", 41, "EDIT_ALL_WORKLOGS", "worklogeditall" },
        { "Time tracking", 40, "EDIT_OWN_WORKLOGS", "worklogeditown" }, { "Time tracking", 43, "DELETE_ALL_WORKLOGS", "worklogdeleteall" },
        { "Time tracking", 42, "DELETE_OWN_WORKLOGS", "worklogdeleteown" },
    };

    private final Map<String, Collection<ApplicationPermission>> groupedPermissions = new LinkedHashMap<String, Collection<ApplicationPermission>>();

    private final Map<String, ApplicationPermission> permissionsByIdKeyOrShortName = new LinkedHashMap<String, ApplicationPermission>();

    public ProjectApplicationPermissionManager() {
        for (final Object[] p : PROJECT_PERMISSIONS) {
            ApplicationPermission permission = new ApplicationPermission() {
                public String getKey() { return (String) p[2]; }
                public String getShortName() { return (String) p[3]; }
                @Override public String toString() { return getKey(); }
            };
            if (!groupedPermissions.containsKey(p[0])) {
                groupedPermissions.put((String) p[0], new ArrayList<ApplicationPermission>());
            }
            groupedPermissions.get(p[0]).add(permission);
            permissionsByIdKeyOrShortName.put(String.valueOf(p[1]), permission);
            permissionsByIdKeyOrShortName.put((String) p[2], permission);
            permissionsByIdKeyOrShortName.put((String) p[3], permission);
        }
    }

    public ApplicationPermission getApplicationPermissionByIdOrKeyOrShortName(String idOrKeyOrShortName) {
        return idOrKeyOrShortName == null ? null : permissionsByIdKeyOrShortName.get(idOrKeyOrShortName);
    }

    public Map<String, Collection<ApplicationPermission>> getGroupedApplicationPermissions() {
        return groupedPermissions;
    }

    public Collection<ApplicationPermission> getAllApplicationPermissions() {
        Collection<ApplicationPermission> all = new ArrayList<ApplicationPermission>();
        for (Collection<ApplicationPermission> group : groupedPermissions.values()) {
            all.addAll(group);
        }
        return all;
    }
}
