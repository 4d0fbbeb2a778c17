/*
 * Sets out the helper that issue moves are built around: a factory for IssueMoveBeanBuilder,
 * permission checks for the current user, and getters for the Jira managers the move code needs.
 * IssueMoveBeanBuilder takes its FieldManager from getFieldManager and passes this manager on to
 * the bean it builds, so one implementation serves the whole move.
 */
package fr.garbelia.myaawf.issue.mover.helper;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.event.issue.IssueEventBundleFactory;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.security.IssueSecurityHelper;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.myaawf.issue.mover.bean.IssueMoveBeanBuilder;

public interface IssueMoveManager {
    /**
     * Returns a builder whose bean is bound to this manager.
     */
    public IssueMoveBeanBuilder getIssueMoveBeanBuilder(Issue _issue);
    /**
     * Checks by ProjectPermissionKey; the next overload checks by numeric id. The default
     * implementation throws for a null project in both.
     */
    public boolean isHasProjectPermission(ProjectPermissionKey permissionKey, Project project);
    public boolean isHasProjectPermission(int permissionsId, Project project);
    public boolean isHasIssuePermission(int permissionsId, Issue issue);
    public ConstantsManager getConstantsManager();
    public ProjectManager getProjectManager();
    public IssueFactory getIssueFactory();
    public FieldManager getFieldManager();
    public PermissionManager getPermissionManager();
    /**
     * The default implementation reads this user from the WebWork session, and the permission
     * checks rely on it.
     */
    public ApplicationUser getRemoteUser();
    public WorkflowManager getWorkflowManager();
    public SubTaskManager getSubTaskManager();
    public IssueSecurityHelper getIssueSecurityHelper();
    public IssueManager getIssueManager();
    public FieldLayoutManager getFieldLayoutManager();
    public AttachmentManager getAttachmentManager();
    /**
     * In the default implementation this works by reflection and never throws.
     */
    public void recordMovedIssueKey(Issue movedIssue);
    public IssueEventBundleFactory getIssueEventBundleFactory();
    public IssueEventManager getIssueEventManager();

}
