/*
 * Supplies the Jira managers that moving an issue relies on, through getters, and creates
 * IssueMoveBeanBuilder instances bound to itself. It also checks project and issue permissions for
 * the current user. That user is read from the WebWork action session under the Seraph
 * authenticator key, so each permission check uses whatever user that session holds.
 * recordMovedIssueKey calls a method of the running IssueManager by reflection, only when that
 * method exists.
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

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.issue.mover.bean.IssueMoveBeanBuilder;

import java.lang.reflect.Method;

import webwork.action.ActionContext;

public class DefaultIssueMoveManager implements IssueMoveManager {
    protected final Logger log = Logger.getLogger(DefaultIssueMoveManager.class);

    /**
     * Session attribute under which getRemoteUser expects to find the logged-in ApplicationUser.
     */
    public static final String LOGGED_IN_KEY = "seraph_defaultauthenticator_user";

    protected final ConstantsManager constantsManager;
    protected final ProjectManager projectManager;
    protected final PermissionManager permissionManager;
    protected final IssueFactory issueFactory;
    protected final FieldManager fieldManager;
    protected final WorkflowManager workflowManager;
    protected final SubTaskManager subTaskManager;
    protected final IssueSecurityHelper issueSecurityHelper;
    protected final IssueManager issueManager;
    protected final FieldLayoutManager fieldLayoutManager;
    protected final AttachmentManager attachmentManager;
    protected final IssueEventBundleFactory issueEventBundleFactory;
    protected final IssueEventManager issueEventManager;


    /**
     * All dependencies are stored as given. None of them is checked for null.
     */
    public DefaultIssueMoveManager(ConstantsManager constantsManager,  ProjectManager projectManager, PermissionManager permissionManager, IssueFactory issueFactory, FieldManager fieldManager, WorkflowManager workflowManager, SubTaskManager subTaskManager, IssueSecurityHelper issueSecurityHelper, IssueManager issueManager, FieldLayoutManager fieldLayoutManager, AttachmentManager attachmentManager, IssueEventBundleFactory _issueEventBundleFactory, IssueEventManager _issueEventManager) {
        this.constantsManager = constantsManager;
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
        this.issueFactory = issueFactory;
        this.fieldManager = fieldManager;
        this.workflowManager = workflowManager;
        this.subTaskManager = subTaskManager;
        this.issueSecurityHelper = issueSecurityHelper;
        this.issueManager = issueManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.attachmentManager = attachmentManager;
        this.issueEventBundleFactory=_issueEventBundleFactory;
        this.issueEventManager = _issueEventManager;
    }

    public IssueMoveBeanBuilder getIssueMoveBeanBuilder(Issue _issue) {
        // Each call returns a new builder that wraps a new bean, and that builder takes its
        // FieldManager from this manager.
        return new IssueMoveBeanBuilder(this, _issue);
    }

    /**
     * A null project is rejected with IllegalArgumentException before any lookup. The user is
     * taken from getRemoteUser and may be null when the session has no user.
     */
    public boolean isHasProjectPermission(ProjectPermissionKey permissionKey, Project project) {
        if (project == null)
            throw new IllegalArgumentException("isHasProjectPermission can not be passed a null project");
        return getPermissionManager().hasPermission(permissionKey, project, getRemoteUser());
    }

    /**
     * Overload that takes a numeric permission id, with the same null-project rule.
     */
    public boolean isHasProjectPermission(int permissionsId, Project project) {
        if (project == null)
            throw new IllegalArgumentException("isHasProjectPermission can not be passed a null project");
        return getPermissionManager().hasPermission(permissionsId, project, getRemoteUser());
    }

    /**
     * Issue-level check, so the decision is made for the given issue rather than for its whole
     * project.
     */
    public boolean isHasIssuePermission(int permissionsId, Issue issue) {
        if (issue == null)
            throw new IllegalArgumentException("isHasIssuePermission can not be passed a null issue");
        return getPermissionManager().hasPermission(permissionsId, issue, getRemoteUser());
    }

    public ConstantsManager getConstantsManager() {
        return constantsManager;
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public IssueFactory getIssueFactory() {
        return issueFactory;
    }

    public FieldManager getFieldManager() {
        return fieldManager;
    }

    public PermissionManager getPermissionManager(){
        return permissionManager;
    }

    public ApplicationUser getRemoteUser(){
        // Returns null when the session has no value under the key. A value of another type would
        // fail the cast with ClassCastException.
        return (ApplicationUser) ActionContext.getSession().get(LOGGED_IN_KEY);
    }

    public WorkflowManager getWorkflowManager() {
        return workflowManager;
    }

    public SubTaskManager getSubTaskManager() {
        return subTaskManager;
    }

    public IssueSecurityHelper getIssueSecurityHelper() {
        return issueSecurityHelper;
    }

    public IssueManager getIssueManager() {
        return issueManager;
    }

    public FieldLayoutManager getFieldLayoutManager() {
        return fieldLayoutManager;
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public void recordMovedIssueKey(Issue _movedIssue) {
        // The method is looked up by reflection; any failure is ignored
        try {
            // getMethod searches the runtime class of the manager and finds only public methods.
            // When no such method exists, it throws, the catch below absorbs the exception, and no
            // key is recorded.
            Method method = issueManager.getClass().getMethod("recordMovedIssueKey", Issue.class);
            if (method != null) {
                method.invoke(issueManager, _movedIssue);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The event bundle factory and event manager are only handed out here; this class does not use
     * them itself.
     */
    public IssueEventBundleFactory getIssueEventBundleFactory(){
        return issueEventBundleFactory;
    }

    public IssueEventManager getIssueEventManager(){
        return issueEventManager;
    }
}
