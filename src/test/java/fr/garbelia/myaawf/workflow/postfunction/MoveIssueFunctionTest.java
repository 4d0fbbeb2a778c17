/*
 * Drives the move issue post-function end to end over mocked host managers registered in the
 * component accessor, with the web session holding the user whose permissions are checked. setUp
 * wires two projects, three issue types, two statuses and workflows chosen by project and type. It
 * also makes the project and issue type fields copy submitted ids into the move's values, then
 * creates the function from the licensed plugin. Each test passes target project, type and status
 * ids, where -1 keeps the current value and -2 reads it from a custom field. It then verifies the
 * issue's setters, the change items written through OfBiz and the events dispatched.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.ofbiz.core.entity.GenericValue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.event.issue.IssueEventBundle;
import com.atlassian.jira.event.issue.IssueEventBundleFactory;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.security.IssueSecurityHelper;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.issue.mover.helper.DefaultIssueMoveManager;
import fr.garbelia.myaawf.issue.mover.helper.IssueMoveManager;
import webwork.action.ActionContext;

/** The move issue post-function through the issue mover component, over mocked host services. */
public class MoveIssueFunctionTest {

    private final ConstantsManager constants = mock(ConstantsManager.class);
    private final ProjectManager projects = mock(ProjectManager.class);
    private final PermissionManager permissions = mock(PermissionManager.class);
    private final IssueFactory issueFactory = mock(IssueFactory.class);
    private final FieldManager fields = mock(FieldManager.class);
    private final WorkflowManager workflows = mock(WorkflowManager.class);
    private final SubTaskManager subTasks = mock(SubTaskManager.class);
    private final IssueManager issues = mock(IssueManager.class);
    private final FieldLayoutManager layouts = mock(FieldLayoutManager.class);
    private final AttachmentManager attachments = mock(AttachmentManager.class);
    private final IssueEventBundleFactory bundles = mock(IssueEventBundleFactory.class);
    private final IssueEventManager events = mock(IssueEventManager.class);
    private final CustomFieldManager customFields = mock(CustomFieldManager.class);
    private final OfBizDelegator ofBiz = mock(OfBizDelegator.class);

    /**
     * Fixtures: source project 10 SRC, target project 20 DST, types Bug 1, Task 3 and Sub-task 5,
     * and statuses Open 1 and Done 6.
     */
    private final ApplicationUser user = mock(ApplicationUser.class);
    private final Project source = project(10L, "SRC", "Source");
    private final Project target = project(20L, "DST", "Destination");
    private final IssueType bug = constant(IssueType.class, "1", "Bug");
    private final IssueType task = constant(IssueType.class, "3", "Task");
    private final IssueType subTaskType = constant(IssueType.class, "5", "Sub-task");
    private final Status open = constant(Status.class, "1", "Open");
    private final Status done = constant(Status.class, "6", "Done");
    /**
     * By default workflow is returned for any project and type; taskWorkflow is returned for
     * project 20 with type 3, and some tests assign it elsewhere.
     */
    private final JiraWorkflow workflow = mock(JiraWorkflow.class);
    private final JiraWorkflow taskWorkflow = mock(JiraWorkflow.class);
    private final OrderableField projectField = mock(OrderableField.class);
    private final OrderableField issueTypeField = mock(OrderableField.class);
    private final IssueEventBundle bundle = mock(IssueEventBundle.class);

    /**
     * Issue 100, number 5, a Bug in the source project, rebuilt in every setUp.
     */
    private MutableIssue issue;
    private MoveIssueFunction function;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(ConstantsManager.class, constants);
        ComponentAccessor.register(ProjectManager.class, projects);
        ComponentAccessor.register(PermissionManager.class, permissions);
        ComponentAccessor.register(IssueFactory.class, issueFactory);
        ComponentAccessor.register(FieldManager.class, fields);
        ComponentAccessor.register(WorkflowManager.class, workflows);
        ComponentAccessor.register(SubTaskManager.class, subTasks);
        ComponentAccessor.register(IssueSecurityHelper.class, mock(IssueSecurityHelper.class));
        ComponentAccessor.register(IssueManager.class, issues);
        ComponentAccessor.register(FieldLayoutManager.class, layouts);
        ComponentAccessor.register(AttachmentManager.class, attachments);
        ComponentAccessor.register(IssueEventBundleFactory.class, bundles);
        ComponentAccessor.register(IssueEventManager.class, events);
        ComponentAccessor.register(CustomFieldManager.class, customFields);
        ComponentAccessor.register(OfBizDelegator.class, ofBiz);
        // The same user is the logged-in user and the session user; the permission stub and the
        // event bundle verify both expect it.
        JiraAuthenticationContext authentication = mock(JiraAuthenticationContext.class);
        when(authentication.getLoggedInUser()).thenReturn(user);
        ComponentAccessor.register(JiraAuthenticationContext.class, authentication);
        // The mover checks permissions for the user of the web session.
        Map<String, Object> session = new HashMap<String, Object>();
        // Stored under the mover's own session key; the last test shows that an empty session
        // denies every permission.
        session.put(DefaultIssueMoveManager.LOGGED_IN_KEY, user);
        ActionContext.setSession(session);

        when(projects.getProjectObj(10L)).thenReturn(source);
        when(projects.getProjectObj(20L)).thenReturn(target);
        when(projects.getProjectObjByKey("DST")).thenReturn(target);
        when(projects.getProjectObjByName("Destination")).thenReturn(target);
        // Consecutive calls give 7 then 8, so the parent becomes DST-7 and a first sub-task DST-8.
        when(projects.getNextId(target)).thenReturn(7L, 8L);
        when(constants.getIssueType("1")).thenReturn(bug);
        when(constants.getIssueType("3")).thenReturn(task);
        when(constants.getIssueType("5")).thenReturn(subTaskType);
        when(constants.getConstantByNameIgnoreCase("IssueType", "Task")).thenReturn(task);
        when(constants.getStatusObject("1")).thenReturn(open);
        when(constants.getStatusObject("6")).thenReturn(done);
        // Only CREATE_ISSUES for this user is granted, in any project; every other permission is
        // unstubbed and false.
        when(permissions.hasPermission(eq(ProjectPermissions.CREATE_ISSUES), any(Project.class), eq(user))).thenReturn(true);
        // The host's project and issue type fields put the submitted ids in the move's values.
        when(fields.getProjectField()).thenReturn(projectField);
        when(fields.getIssueTypeField()).thenReturn(issueTypeField);
        when(issueTypeField.getId()).thenReturn("issuetype");
        // The project field writes pid as a Long and the issue type field writes issuetype as a
        // String.
        populates(projectField, "pid", true);
        populates(issueTypeField, "issuetype", false);
        // getIssue(null) returns a fresh mock, distinct from the issues built from a generic value
        // in issue().
        when(issueFactory.getIssue(null)).thenReturn(mock(MutableIssue.class));
        when(layouts.getFieldLayout(any(Project.class), anyString())).thenReturn(mock(FieldLayout.class));
        // Any project and type pair gets workflow; the later, more specific stub overrides it for
        // project 20 and type 3 only.
        when(workflows.getWorkflow(anyLong(), anyString())).thenReturn(workflow);
        when(workflows.getWorkflow(20L, "3")).thenReturn(taskWorkflow);
        when(workflows.getWorkflow(any(Issue.class))).thenReturn(workflow);
        when(workflow.getLinkedStatusObjects()).thenReturn(Arrays.asList(open, done));
        // Each change group created gets id 1; the change items themselves are captured later by
        // itemsWritten.
        when(ofBiz.createValue(eq("ChangeGroup"), anyMap())).thenReturn(new GenericValue("ChangeGroup", Collections.singletonMap("id", 1L)));
        when(bundles.createIssueUpdateEventBundle(any(), any(), any(), any())).thenReturn(bundle);

        issue = issue(100L, 5L, bug);
        // No sub-tasks by default; withSubTasks replaces this stub.
        when(issue.getSubTaskObjects()).thenReturn(new ArrayList<Issue>());

        PluginDescriptorLoader loader = PluginTestSupport.loadLicensedPlugin();
        function = (MoveIssueFunction) loader.createModule("move-issue-function", "function-class");
    }

    @After
    public void tearDown() {
        // The session and parameters set on ActionContext live outside this test object, so both
        // are reset to empty maps.
        ActionContext.setSession(new HashMap<Object, Object>());
        ActionContext.setParameters(new HashMap<Object, Object>());
    }

    @Test
    public void movesTheIssueToTheTargetProjectTypeAndStatus() throws Exception {
        // Project 20, type 3 and status 6: the pair (20, 3) selects taskWorkflow, and 6 is Done.
        execute("20", "3", "6", null, null);

        verify(permissions).hasPermission(ProjectPermissions.CREATE_ISSUES, target, user);
        verify(workflows).migrateIssueToWorkflow(issue, taskWorkflow, done);
        verify(issue).setProjectObject(target);
        verify(issue).setNumber(7L);
        verify(issue).setIssueTypeObject(task);
        verify(issue).setStatusId("6");
        verify(issue).store();
        // The new key joins the target key and the next number: DST and 7.
        verify(attachments).moveAttachments(issue, "DST-7");
        // Change items come in the order project, key, type, workflow, status, and the second one
        // carries the new key.
        ArgumentCaptor<Map<String, Object>> items = itemsWritten(4);
        List<String> changed = new ArrayList<String>();
        for (Map<String, Object> item : items.getAllValues()) {
            changed.add((String) item.get("field"));
        }
        assertEquals(Arrays.asList("Project", "Key", "issuetype", "Workflow", "status"), changed);
        assertEquals("DST-7", items.getAllValues().get(1).get("newstring"));
        // One dispatch, of the moved event type.
        assertEquals(Arrays.asList(EventType.ISSUE_MOVED_ID), eventTypesDispatched(1));
    }

    @Test
    public void readsTheTargetProjectAndIssueTypeFromCustomFields() throws Exception {
        CustomField projectCf = mock(CustomField.class);
        CustomField typeCf = mock(CustomField.class);
        when(customFields.getCustomFieldObject("customfield_1")).thenReturn(projectCf);
        when(fields.getField("customfield_2")).thenReturn(typeCf);
        // Consecutive stubs hand out one value per run, so each run must read each field once. The
        // type comes as an object, the id 3, the name Task, then the object twice. The project
        // comes as an object, the Long 20, the key DST, the name Destination and the string 20.
        when(issue.getCustomFieldValue(typeCf)).thenReturn(task, "3", "Task", task, task);
        when(issue.getCustomFieldValue(projectCf)).thenReturn(target, 20L, "DST", "Destination", "20");
        for (int i = 0; i < 5; i++) {
            execute("-2", "-2", "-1", "customfield_1", "customfield_2");
            verify(issue).setProjectObject(target);
            verify(issue).setIssueTypeObject(task);
            // Invocations are cleared so each run's verify counts only that run's calls.
            clearInvocations(issue);
        }

        // A value matching no stubbed project id, key or name is refused.
        when(issue.getCustomFieldValue(projectCf)).thenReturn("nowhere");
        assertFails("-2", "-1", "-1", "customfield_1", null, "Not able to identify target Project");
        // system resolves through the field manager to the project field, a plain orderable field,
        // and the test expects the issue type lookup to fail.
        when(fields.getField("system")).thenReturn(projectField);
        assertFails("-1", "-2", "-1", null, "system", "Not able to identify Issue Type");
    }

    @Test
    public void refusesAMoveThatChangesNeitherProjectNorIssueType() throws Exception {
        // -1 for both project and type keeps the issue where it is; this is refused before
        // anything is stored or dispatched.
        assertFails("-1", "-1", "6", null, null, "already in this project with this issue type");
        verify(issue, never()).store();
        verify(events, never()).dispatchEvent(any());
    }

    @Test
    public void refusesAMoveWithoutCreatePermissionInTheTarget() throws Exception {
        // The refusal must come before any store.
        when(permissions.hasPermission(ProjectPermissions.CREATE_ISSUES, target, user)).thenReturn(false);
        assertFails("20", "3", "-1", null, null, "may not create issues in the target project");
        verify(issue, never()).store();
    }

    @Test
    public void movesTheSubTasksWithTheirParent() throws Exception {
        // Sub-task 101, number 6, of type 5; sub-tasks are enabled and the sub-task is listed both
        // on the issue and by the sub-task manager.
        MutableIssue subTask = issue(101L, 6L, subTaskType);
        when(issue.getSubTaskObjects()).thenReturn(Arrays.<Issue>asList(subTask));
        when(subTasks.isSubTasksEnabled()).thenReturn(true);
        when(subTasks.getSubTaskObjects(issue)).thenReturn(Arrays.<Issue>asList(subTask));

        // Only the project changes; the sub-task takes the second next id, 8, and gets its own
        // moved event, hence two events.
        execute("20", "-1", "-1", null, null);

        verify(issue).setProjectObject(target);
        verify(subTask).setProjectObject(target);
        verify(subTask).setNumber(8L);
        verify(subTask).store();
        verify(attachments).moveAttachments(subTask, "DST-8");
        assertEquals(Arrays.asList(EventType.ISSUE_MOVED_ID, EventType.ISSUE_MOVED_ID), eventTypesDispatched(2));
    }

    @Test
    public void migratesASubTaskToTheWorkflowOfItsOwnTargetType() throws Exception {
        MutableIssue subTask = withSubTasks(issue(101L, 6L, subTaskType)).get(0);
        // The sub-task's workflow is the one of the parent's target type, not the one of its own.
        when(workflows.getWorkflow(10L, "5")).thenReturn(taskWorkflow);

        execute("20", "3", "1", null, null);

        // The expected workflow is the one the any-argument stub returns for project 20 and the
        // sub-task's type 5. It is not taskWorkflow, which is set for project 10 with type 5 and
        // for project 20 with type 3.
        verify(workflows).migrateIssueToWorkflow(subTask, workflow, open);
    }

    @Test
    public void eachInvalidSubTaskStatusTakesTheTargetStatusChosenForIt() throws Exception {
        // Sub-task 101 is Open (1) and 102 is Done (6); the target sub-task workflow links only In
        // Progress, so neither status is valid there.
        List<MutableIssue> subs = withSubTasks(issue(101L, 6L, subTaskType), issue(102L, 7L, subTaskType));
        when(subs.get(1).getStatusObject()).thenReturn(done);
        when(subs.get(1).getStatusId()).thenReturn("6");
        Status progress = constant(Status.class, "3", "In Progress");
        when(constants.getStatusObject("3")).thenReturn(progress);
        when(workflows.getWorkflow(20L, "5")).thenReturn(taskWorkflow);
        when(taskWorkflow.getLinkedStatusObjects()).thenReturn(Arrays.asList(progress));
        // Parameter names carry the sub-task type id and the current status id, here 5_1 and 5_6,
        // and each chooses status 3.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("subtaskstatus_5_1", new String[] { "3" });
        params.put("subtaskstatus_5_6", new String[] { "3" });
        ActionContext.setParameters(params);

        execute("20", "-1", "-1", null, null);

        verify(subs.get(0)).setStatusId("3");
        verify(subs.get(1)).setStatusId("3");
    }

    @Test
    public void theMoverChecksPermissionsForTheSessionUser() {
        IssueMoveManager mover = ComponentAccessor.getComponent(IssueMoveManager.class);
        // Granted for the session user; CREATE_ATTACHMENTS was never stubbed and is denied.
        assertTrue(mover.isHasProjectPermission(ProjectPermissions.CREATE_ISSUES, target));
        assertFalse(mover.isHasProjectPermission(ProjectPermissions.CREATE_ATTACHMENTS, target));
        // An empty session has no user, so the same check is denied; a null project is rejected
        // with IllegalArgumentException.
        ActionContext.setSession(new HashMap<Object, Object>());
        assertFalse(mover.isHasProjectPermission(ProjectPermissions.CREATE_ISSUES, target));
        try {
            mover.isHasProjectPermission(ProjectPermissions.CREATE_ISSUES, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Builds the five args as string ids or null and runs the function with only the issue in the
     * transient variables and no property set.
     */
    private void execute(String projectId, String typeId, String statusId, String projectCf, String typeCf) throws WorkflowException {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("targetProjectId", projectId);
        args.put("targetIssueTypeId", typeId);
        args.put("targetStatusId", statusId);
        args.put("targetProjectCustomfieldId", projectCf);
        args.put("targetIssueTypeCustomfieldId", typeCf);
        function.execute(Collections.singletonMap("issue", issue), args, null);
    }

    /**
     * Expects a WorkflowException whose message, followed by its root cause's message when there
     * is one, contains the given text.
     */
    private void assertFails(String projectId, String typeId, String statusId, String projectCf, String typeCf, String message) {
        try {
            execute(projectId, typeId, statusId, projectCf, typeCf);
            fail();
        } catch (WorkflowException e) {
            String text = e.getMessage() + (e.getRootCause() == null ? "" : e.getRootCause().getMessage());
            assertTrue(text, text.contains(message));
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private ArgumentCaptor<Map<String, Object>> itemsWritten(int atLeast) {
        ArgumentCaptor<Map<String, Object>> items = ArgumentCaptor.forClass((Class) Map.class);
        verify(ofBiz, atLeastOnce()).createValue(eq("ChangeItem"), items.capture());
        assertTrue(items.getAllValues().size() >= atLeast);
        return items;
    }

    /**
     * Verifies that exactly count update bundles were built for the user and dispatched, and
     * returns their event type ids in the order they were built.
     */
    private List<Long> eventTypesDispatched(int count) {
        ArgumentCaptor<IssueUpdateBean> updates = ArgumentCaptor.forClass(IssueUpdateBean.class);
        verify(bundles, times(count)).createIssueUpdateEventBundle(any(), any(), updates.capture(), eq(user));
        verify(events, times(count)).dispatchEvent(bundle);
        List<Long> types = new ArrayList<Long>();
        for (IssueUpdateBean update : updates.getAllValues()) {
            types.add(update.getEventTypeId());
        }
        return types;
    }

    /**
     * Lists the sub-tasks on the parent and through the sub-task manager, enables sub-tasks, and
     * returns workflow for any lookup by generic value.
     */
    private List<MutableIssue> withSubTasks(MutableIssue... subs) {
        when(issue.getSubTaskObjects()).thenReturn(Arrays.<Issue>asList(subs));
        when(subTasks.isSubTasksEnabled()).thenReturn(true);
        when(subTasks.getSubTaskObjects(issue)).thenReturn(Arrays.<Issue>asList(subs));
        when(workflows.getWorkflow(any(GenericValue.class))).thenReturn(workflow);
        return Arrays.asList(subs);
    }

    /** An issue of the source project, open, in the source workflow; the host reads it back under its id. */
    private MutableIssue issue(Long id, Long number, IssueType type) {
        // The generic value carries id, project 10 and the type id, matching the getters stubbed
        // below; the workflow id is 1000 plus the issue id.
        MutableIssue i = mock(MutableIssue.class);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("id", id);
        String typeId = type.getId();
        values.put("project", 10L);
        values.put("type", typeId);
        GenericValue gv = new GenericValue("Issue", values);
        when(i.getId()).thenReturn(id);
        when(i.getKey()).thenReturn("SRC-" + number);
        when(i.getNumber()).thenReturn(number);
        when(i.getGenericValue()).thenReturn(gv);
        when(i.getLong("project")).thenReturn(10L);
        when(i.getString("type")).thenReturn(typeId);
        when(i.getProjectObject()).thenReturn(source);
        when(i.getIssueTypeObject()).thenReturn(type);
        when(i.getIssueTypeId()).thenReturn(typeId);
        when(i.getStatusObject()).thenReturn(open);
        when(i.getStatusId()).thenReturn("1");
        when(i.getWorkflowId()).thenReturn(1000L + id);
        // Rebuilding the issue from its generic value, or loading it by id, yields this same mock.
        when(issueFactory.getIssue(gv)).thenReturn(i);
        when(issues.getIssueObject(id)).thenReturn(i);
        return i;
    }

    /**
     * Makes populateFromParams take the first string under key from the params map, its second
     * argument, and store it in the values map, its first argument. It is stored as a Long when
     * asLong is set, so {pid: [20]} puts pid=20L. A missing key throws a NullPointerException.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void populates(OrderableField field, String key, boolean asLong) {
        doAnswer(call -> {
            String value = ((String[]) ((Map) call.getArgument(1)).get(key))[0];
            ((Map) call.getArgument(0)).put(key, asLong ? (Object) Long.valueOf(value) : value);
            return null;
        }).when(field).populateFromParams(anyMap(), anyMap());
    }

    /**
     * A project mock answering only id, key and name.
     */
    private static Project project(Long id, String key, String name) {
        Project p = mock(Project.class);
        when(p.getId()).thenReturn(id);
        when(p.getKey()).thenReturn(key);
        when(p.getName()).thenReturn(name);
        return p;
    }

    /**
     * An issue type or status mock answering only id and name.
     */
    private static <T extends com.atlassian.jira.issue.IssueConstant> T constant(Class<T> type, String id, String name) {
        T c = mock(type);
        when(c.getId()).thenReturn(id);
        when(c.getName()).thenReturn(name);
        return c;
    }
}
