/*
 * Tests the users-on-current-step custom field, its user-picker searcher, its permission
 * configuration action and the available-workflow-actions field, each created as a module by the
 * plugin loader. setUp registers mocked host services and backs GenericConfigManager with the
 * in-memory configs map. It also wires issue WF-1 so that its status 3 links to the shared
 * StepDescriptor step. Each test loads the plugin, licensed or not, writes a comma-separated
 * rolesOrGroups entry list onto that step's meta attributes, and reads the field's value back as
 * user names. Group developers, role Testers, the reporter, the watchers and the voters each
 * resolve to fixed users, so every entry kind maps to a known result.
 */
package fr.garbelia.myaawf.issue.customfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.converters.UserConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.searchers.UserPickerSearcher;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.vote.VoteManager;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.resolver.UserResolver;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleActors;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.garbelia.jira.plugin.settings.managers.SettingsAccessor;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.jira.permission.ApplicationPermission;
import fr.garbelia.jira.permission.ApplicationPermissionManager;
import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.issue.customfields.impl.AvailableWorkflowActionField;
import fr.garbelia.myaawf.issue.customfields.impl.UsersOnCurrentStepCFType;
import fr.garbelia.myaawf.product.ProductAccessor;
import fr.garbelia.myaawf.workflow.factory.InheritAndPropagateFactoriesTest;
import webwork.action.Action;
import webwork.action.ActionSupport;

/** The users-on-current-step field, its searcher and configuration action, the available-actions field. */
public class CustomFieldsTest {

    /**
     * Host services that only need to exist; each one is registered as an unstubbed mock.
     */
    private static final Class<?>[] HOST_SERVICES = { CustomFieldValuePersister.class, StringConverter.class, MultiUserConverter.class,
            ApplicationProperties.class, FieldVisibilityManager.class, JiraBaseUrls.class, UserSearchService.class, UserConverter.class,
            UserResolver.class, JqlOperandResolver.class, CustomFieldInputHelper.class, UserManager.class };

    /**
     * Storage behind GenericConfigManager, keyed dataType + "/" + key, so
     * "ApplicationPermission/10" holds the permission chosen for field config 10.
     */
    private final Map<String, Object> configs = new HashMap<String, Object>();
    /**
     * The step the issue's status links to; users() writes entry lists onto it, and keys written
     * earlier in the same test stay there.
     */
    private final StepDescriptor step = new StepDescriptor();
    private final JiraAuthenticationContext authenticationContext = mock(JiraAuthenticationContext.class);
    private final GroupManager groupManager = mock(GroupManager.class);
    private final ProjectRoleManager projectRoleManager = mock(ProjectRoleManager.class);
    private final WatcherManager watcherManager = mock(WatcherManager.class);
    private final VoteManager voteManager = mock(VoteManager.class);
    private final SettingsAccessor settingsAccessor = mock(SettingsAccessor.class);
    private final FieldConfigSchemeManager fieldConfigSchemeManager = mock(FieldConfigSchemeManager.class);
    private final WorkflowManager workflowManager = mock(WorkflowManager.class);
    private final IssueManager issueManager = mock(IssueManager.class);
    private final CustomField customField = mock(CustomField.class);
    private final FieldConfig fieldConfig = mock(FieldConfig.class);
    private final Project project = mock(Project.class);
    private final MutableIssue issue = mock(MutableIssue.class);
    /**
     * Mock users whose getName gives the value the assertions compare, sorted by name.
     */
    private final ApplicationUser alice = user("alice", "Alice Martin");
    private final ApplicationUser bob = user("bob", "Bob Durand");
    private final ApplicationUser carol = user("carol", "Carol Petit");
    private final ApplicationUser dave = user("dave", "Dave Roux");
    /**
     * Stubbed by choosePermission, so the component accessor must return a mock for it.
     */
    private ApplicationPermissionManager permissionManager;
    private PluginDescriptorLoader loader;

    @Before
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setUp() {
        PluginTestSupport.registerHostServices();
        for (Class type : HOST_SERVICES) {
            ComponentAccessor.register(type, mock(type));
        }
        // update and retrieve share configs, so a permission saved by the configuration action is
        // what the field reads back.
        ComponentAccessor.register(GenericConfigManager.class, new GenericConfigManager() {
            public void update(String dataType, String key, Object obj) {
                configs.put(dataType + "/" + key, obj);
            }

            public Object retrieve(String dataType, String key) {
                return configs.get(dataType + "/" + key);
            }
        });
        ComponentAccessor.register(JiraAuthenticationContext.class, authenticationContext);
        ComponentAccessor.register(GroupManager.class, groupManager);
        ComponentAccessor.register(ProjectRoleManager.class, projectRoleManager);
        ComponentAccessor.register(WatcherManager.class, watcherManager);
        ComponentAccessor.register(VoteManager.class, voteManager);
        ComponentAccessor.register(SettingsAccessor.class, settingsAccessor);
        ComponentAccessor.register(FieldConfigSchemeManager.class, fieldConfigSchemeManager);
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(IssueManager.class, issueManager);
        // Fetched after all registrations; load(true) hands it to the ProductAccessor mock.
        permissionManager = ComponentAccessor.getComponent(ApplicationPermissionManager.class);

        I18nHelper i18n = mock(I18nHelper.class);
        when(i18n.getLocale()).thenReturn(Locale.ENGLISH);
        when(authenticationContext.getI18nHelper()).thenReturn(i18n);
        when(customField.getId()).thenReturn("customfield_10100");
        when(customField.getName()).thenReturn("Approvers");
        when(fieldConfig.getId()).thenReturn(10L);
        when(fieldConfig.getCustomField()).thenReturn(customField);
        // Any issue context resolves to config 10 of the field customfield_10100, whose id forms
        // the default meta key "customfield_10100.rolesOrGroups".
        when(fieldConfigSchemeManager.getRelevantConfig(any(), eq(customField))).thenReturn(fieldConfig);
        when(issue.getId()).thenReturn(10010L);
        when(issue.getKey()).thenReturn("WF-1");
        when(issue.getProjectObject()).thenReturn(project);
        when(issue.getReporter()).thenReturn(dave);
        // The issue's status links to the test's step in its project's workflow.
        IssueType bug = mock(IssueType.class);
        Status open = mock(Status.class);
        JiraWorkflow projectWorkflow = mock(JiraWorkflow.class);
        ConstantsManager constantsManager = mock(ConstantsManager.class);
        ComponentAccessor.register(ConstantsManager.class, constantsManager);
        when(bug.getId()).thenReturn("1");
        when(open.getId()).thenReturn("3");
        when(project.getId()).thenReturn(10000L);
        when(issue.getIssueTypeObject()).thenReturn(bug);
        when(issue.getStatusObject()).thenReturn(open);
        when(constantsManager.getStatus("3")).thenReturn(open);
        // Project 10000 with issue type "1" selects projectWorkflow, which maps status 3 to step.
        when(workflowManager.getWorkflow(10000L, "1")).thenReturn(projectWorkflow);
        when(projectWorkflow.getLinkedStep(open)).thenReturn(step);

        Group developers = mock(Group.class);
        when(groupManager.getGroup("developers")).thenReturn(developers);
        // The group returns carol before alice, so the sorting shows in the results.
        when(groupManager.getUsersInGroup(developers)).thenReturn(Arrays.asList(carol, alice));
        ProjectRole testers = mock(ProjectRole.class);
        ProjectRoleActors testerActors = mock(ProjectRoleActors.class);
        when(projectRoleManager.getProjectRole("Testers")).thenReturn(testers);
        when(projectRoleManager.getProjectRoleActors(testers, project)).thenReturn(testerActors);
        // The Testers role holds only bob in the issue's project.
        when(testerActors.getUsers()).thenReturn(new HashSet<ApplicationUser>(Arrays.asList(bob)));
        // Watchers and voters are stubbed for Locale.ENGLISH, the locale the mocked i18n helper
        // reports.
        when(watcherManager.getWatchers(issue, Locale.ENGLISH)).thenReturn(Arrays.asList(alice));
        when(voteManager.getVoters(issue, Locale.ENGLISH)).thenReturn(Arrays.asList(bob));
    }

    /**
     * Only the licensed load makes the ProductAccessor mock return permissionManager; the
     * unlicensed load leaves that accessor unstubbed.
     */
    private void load(boolean licensed) {
        loader = licensed ? PluginTestSupport.loadLicensedPlugin() : PluginTestSupport.loadPlugin();
        if (licensed) {
            when(ComponentAccessor.getComponent(ProductAccessor.class).getApplicationPermissionManager()).thenReturn(permissionManager);
        }
    }

    private static ApplicationUser user(String name, String displayName) {
        ApplicationUser user = mock(ApplicationUser.class);
        when(user.getName()).thenReturn(name);
        when(user.getDisplayName()).thenReturn(displayName);
        return user;
    }

    /**
     * Makes the key resolvable and stores it as config 10's permission; "EDIT_ISSUES", for
     * example, makes the field read "EditIssues.rolesOrGroups".
     */
    private void choosePermission(String key) {
        ApplicationPermission permission = mock(ApplicationPermission.class);
        when(permission.getKey()).thenReturn(key);
        when(permissionManager.getApplicationPermissionByIdOrKeyOrShortName(key)).thenReturn(permission);
        configs.put("ApplicationPermission/10", key);
    }

    /**
     * Creates a fresh field module for each call and returns the names in the order the field
     * gives them.
     */
    private List<String> users(String metaKey, String rolesOrGroups) {
        step.getMetaAttributes().put(metaKey, rolesOrGroups);
        UsersOnCurrentStepCFType field = (UsersOnCurrentStepCFType) loader.createModule("usersOnCurrentStep");
        List<String> names = new ArrayList<String>();
        for (ApplicationUser user : field.getValueFromIssue(customField, issue)) {
            names.add(user.getName());
        }
        return names;
    }

    @Test
    public void valueIsTheUsersTheStepNamesUnderThePermissionSortedByName() {
        load(true);
        choosePermission("EDIT_ISSUES");
        when(settingsAccessor.getBoolean("myaawf.settings.optimised.user.lookup.disabled")).thenReturn(true);
        // Reporter dave, developers carol and alice, and Testers bob merge into alice, bob, carol,
        // dave; the extra space after the first comma is tolerated.
        assertEquals(Arrays.asList("alice", "bob", "carol", "dave"),
                users("EditIssues.rolesOrGroups", "issue:reporter, group:developers,role:Testers"));
        // With the optimised lookup disabled in settings, the field sets the system property to
        // "false".
        assertEquals("false", System.getProperty("com.atlassian.jira.use.optimised.user.lookup"));

        when(settingsAccessor.getBoolean("myaawf.settings.optimised.user.lookup.disabled")).thenReturn(false);
        // Watcher alice and voter bob are returned, and the system property flips to "true".
        assertEquals(Arrays.asList("alice", "bob"), users("EditIssues.rolesOrGroups", "issue:watcher,issue:voter"));
        assertEquals("true", System.getProperty("com.atlassian.jira.use.optimised.user.lookup"));
    }

    @Test
    public void rolesAreFoundByIdBeforeName() {
        load(true);
        ProjectRole byId = mock(ProjectRole.class);
        ProjectRoleActors actors = mock(ProjectRoleActors.class);
        // Only the Long overload is stubbed, so dave appears only if the numeric entry is looked
        // up as a role id.
        when(projectRoleManager.getProjectRole(10002L)).thenReturn(byId);
        when(projectRoleManager.getProjectRoleActors(byId, project)).thenReturn(actors);
        when(actors.getUsers()).thenReturn(new HashSet<ApplicationUser>(Arrays.asList(dave)));
        assertEquals(Arrays.asList("dave"), users("customfield_10100.rolesOrGroups", "role:10002"));
    }

    @Test
    public void eachEntryKindFollowsItsAssignmentCondition() {
        load(true);
        // With bob assigned, the IfAssigned entries give developers alice and carol plus assignee
        // bob. With nobody assigned, the IfNotAssigned entries give Testers bob and reporter dave.
        String entries = "group(IfAssigned):developers, role(IfNotAssigned):Testers, issue(IfNotAssigned):reporter, issue(IfAssigned):assignee";
        when(issue.getAssignee()).thenReturn(bob);
        assertEquals(Arrays.asList("alice", "bob", "carol"), users("customfield_10100.rolesOrGroups", entries));

        when(issue.getAssignee()).thenReturn(null);
        assertEquals(Arrays.asList("bob", "dave"), users("customfield_10100.rolesOrGroups", entries));
        // A plain assignee entry on an unassigned issue adds nobody.
        assertEquals(Arrays.asList(), users("customfield_10100.rolesOrGroups", "issue:assignee"));

        // An unrecognised condition drops the entry entirely.
        assertEquals(Arrays.asList(), users("customfield_10100.rolesOrGroups", "group(IfReady):developers"));
    }

    @Test
    public void unknownEntriesAndAStepWithoutTheMetaAttributeGiveNoUsers() {
        load(true);
        // With no permission chosen the field reads the customfield_10100 key, which the step
        // lacks, so entries under another key are ignored.
        assertEquals(Arrays.asList(), users("other.rolesOrGroups", "group:developers"));
        // Kind user is unknown, and group nobody and role Nobody resolve to nothing, so only
        // reporter dave remains.
        assertEquals(Arrays.asList("dave"), users("customfield_10100.rolesOrGroups", "user:bob, group:nobody, role:Nobody, issue:reporter"));
    }

    @Test
    public void withoutAPermissionTheFieldIdNamesTheMetaAttribute() {
        load(true);
        UsersOnCurrentStepCFType field = (UsersOnCurrentStepCFType) loader.createModule("usersOnCurrentStep");
        assertEquals("customfield_10100.rolesOrGroups", field.getStepPropertyKey(fieldConfig));
        // A stored key the permission manager cannot resolve falls back to the field-id key.
        configs.put("ApplicationPermission/10", "NO_SUCH_PERMISSION");
        assertEquals("customfield_10100.rolesOrGroups", field.getStepPropertyKey(fieldConfig));
        choosePermission("BROWSE_PROJECTS");
        // Once BROWSE_PROJECTS resolves, it becomes the prefix "BrowseProjects".
        assertEquals("BrowseProjects.rolesOrGroups", field.getStepPropertyKey(fieldConfig));
    }

    @Test
    public void withAnInvalidLicenceTheUsersAreStillReturned() {
        load(false);
        // Unlicensed, the permission manager is never handed over, yet the field-id key still
        // gives alice and carol.
        assertEquals(Arrays.asList("alice", "carol"), users("customfield_10100.rolesOrGroups", "group:developers"));
    }

    @Test
    public void theFieldIsSearchableAsAUserPicker() {
        load(true);
        assertTrue(loader.createModule("userByStepSearcher") instanceof UserPickerSearcher);
        Element valid = loader.getModule("userByStepSearcher").element("valid-customfield-type");
        // The searcher declares itself valid for this plugin's own key and for the
        // usersOnCurrentStep module.
        assertEquals(loader.getPluginKey(), valid.attributeValue("package"));
        assertEquals("usersOnCurrentStep", loader.getModule(valid.attributeValue("key")).attributeValue("key"));
    }

    @Test
    public void theConfigurationLinkSavesThePermissionTheFieldThenReads() throws Exception {
        load(true);
        choosePermission("EDIT_ISSUES");
        // Clearing configs after choosePermission keeps the permission resolvable but unstored, so
        // only the action's save can bring back the EditIssues key.
        configs.clear();
        UsersOnCurrentStepCFType field = (UsersOnCurrentStepCFType) loader.createModule("usersOnCurrentStep");
        Element action = loader.getModule("editPermissionSettingsWorkflowAction").element("actions").element("action");
        // The field's configuration link is the descriptor's action alias followed by ".jspa".
        assertEquals(action.attributeValue("alias") + ".jspa", field.getConfigurationItemTypes().get(0).getBaseEditUrl());

        // The action class is loaded by the name in the descriptor, so its setters are reached by
        // reflection.
        ActionSupport edit = (ActionSupport) PluginDescriptorLoader.create(PluginDescriptorLoader.loadClass(action.attributeValue("name")));
        edit.getClass().getMethod("setFieldConfigId", Long.class).invoke(edit, 10L);
        // doDefault with config 10 shows the input form; execute with EDIT_ISSUES stores the
        // permission and succeeds.
        assertEquals(Action.INPUT, edit.doDefault());
        edit.getClass().getMethod("setPermissionId", String.class).invoke(edit, "EDIT_ISSUES");
        assertEquals(Action.SUCCESS, edit.execute());
        assertEquals("EditIssues.rolesOrGroups", field.getStepPropertyKey(fieldConfig));
    }

    @Test
    public void availableActionsMapEachTransitionLinkToItsName() throws Exception {
        load(true);
        ApplicationUser current = mock(ApplicationUser.class);
        User directoryUser = mock(User.class);
        when(directoryUser.getName()).thenReturn("jdoe");
        // The current user's directory name "jdoe" selects the OSWorkflow instance made for that
        // user.
        when(current.getDirectoryUser()).thenReturn(directoryUser);
        when(authenticationContext.getUser()).thenReturn(current);
        MutableIssue stored = mock(MutableIssue.class);
        // The issue reloaded by id 10010 carries workflow entry 5, whose available actions are 21
        // then 11.
        when(stored.getWorkflowId()).thenReturn(5L);
        when(issueManager.getIssueObject(10010L)).thenReturn(stored);
        when(project.getKey()).thenReturn("WF");
        WorkflowDescriptor descriptor = new WorkflowDescriptor();
        // 21 has a view, so it links to CommentAssignIssue!default; 11 has none, so it goes to
        // WorkflowUIDispatcher. Links follow the order 21, 11 of the available actions.
        descriptor.addGlobalAction(action(21, "Resolve", "fieldscreen"));
        descriptor.addGlobalAction(action(11, "Start", null));
        JiraWorkflow jiraWorkflow = mock(JiraWorkflow.class);
        when(jiraWorkflow.getDescriptor()).thenReturn(descriptor);
        when(workflowManager.getWorkflow(stored)).thenReturn(jiraWorkflow);
        Workflow workflow = mock(Workflow.class);
        when(workflow.getAvailableActions(eq(5L), anyMap())).thenReturn(new int[] { 21, 11 });
        when(workflowManager.makeWorkflow("jdoe")).thenReturn(workflow);

        AvailableWorkflowActionField field = (AvailableWorkflowActionField) loader.createModule("availableWorkflowActions");
        String view = loader.getModule("availableWorkflowActions").element("resource").attributeValue("location");
        // Newlines are stripped so the template's line layout does not matter.
        String html = InheritAndPropagateFactoriesTest.render(view, field.getVelocityParameters(issue, customField, null));
        assertEquals("<a href=\"CommentAssignIssue!default.jspa?id=10010&action=21&returnUrl=IssueNavigator.jspa\">Resolve</a>"
                + "<a href=\"WorkflowUIDispatcher.jspa?id=10010&action=11&returnUrl=IssueNavigator.jspa\">Start</a>", html.replace("\n", ""));
    }

    /**
     * Builds an action holding only its id, name and view.
     */
    private static ActionDescriptor action(int id, String name, String view) {
        ActionDescriptor action = new ActionDescriptor();
        action.setId(id);
        action.setName(name);
        action.setView(view);
        return action;
    }
}
