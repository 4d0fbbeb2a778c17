/*
 * Tests MinyaaWorkflowManager, fetched from ComponentAccessor after the licensed plugin loads.
 * Setup links the issue (project 1 with key "ABC", type "bug", status "3", workflow id 42) to a
 * mocked JiraWorkflow. Its linked step is the step field, and its descriptor holds the global
 * action edit, with id 20 and operation id "1". Tests put meta-attributes on the step and on edit,
 * then check the answers: the step's value is used first, then the edit action's, then a default.
 * Values are either booleans or class names, evaluated as web fragment conditions or OSWorkflow
 * conditions.
 */
package fr.garbelia.myaawf.workflow;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.atlassian.jira.component.*;
import com.atlassian.jira.config.*;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.issue.issuetype.*;
import com.atlassian.jira.issue.status.*;
import com.atlassian.jira.plugin.webfragment.model.*;
import com.atlassian.jira.project.*;
import com.atlassian.jira.security.*;
import com.atlassian.jira.workflow.*;
import com.atlassian.jira.workflow.WorkflowException;
import com.opensymphony.module.propertyset.*;
import com.opensymphony.workflow.*;
import com.opensymphony.workflow.config.*;
import com.opensymphony.workflow.loader.*;
import com.opensymphony.workflow.spi.*;
import fr.garbelia.myaawf.*;
import java.util.*;
import org.junit.*;

/** The workflow manager component: meta-attributes of the issue's step and edit action, evaluated. */
public class MinyaaWorkflowManagerTest {

    /**
     * Shorter alias for the workable meta-attribute key used throughout.
     */
    private static final String WORKABLE = JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_WORKABLE_ISSUE;

    /** A web fragment condition: shows when handed the issue and the helper. */
    public static class WebCondition implements com.atlassian.plugin.web.Condition {
        /**
         * Takes no parameters.
         */
        public void init(Map<String, String> params) {
        }

        /**
         * Passes only when the context holds an issue and a JiraHelper under "helper", so a pass
         * shows the manager built such a context.
         */
        public boolean shouldDisplay(Map<String, Object> context) {
            return context.get("issue") != null && context.get("helper") instanceof JiraHelper;
        }
    }

    /** An OSWorkflow condition: passes for project ABC. */
    public static class ProjectAbcCondition implements Condition {
        /**
         * Reads the project key from the transient variables. Only "ABC", the mocked project's
         * key, passes.
         */
        public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
            return "ABC".equals(transientVars.get("pkey"));
        }
    }

    private final WorkflowManager workflowManager = mock(WorkflowManager.class);
    private final Issue issue = mock(Issue.class);
    /**
     * Real descriptors rather than mocks, so tests can change their meta-attribute maps after
     * setup and the manager sees the change.
     */
    private final StepDescriptor step = new StepDescriptor();
    private final ActionDescriptor edit = new ActionDescriptor();
    private MinyaaWorkflowManager manager;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        ConstantsManager constantsManager = mock(ConstantsManager.class);
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(ConstantsManager.class, constantsManager);
        ComponentAccessor.register(JiraAuthenticationContext.class, mock(JiraAuthenticationContext.class));
        PluginTestSupport.loadLicensedPlugin();
        manager = ComponentAccessor.getComponent(MinyaaWorkflowManager.class);
        Project project = mock(Project.class);
        when(project.getId()).thenReturn(1L);
        when(project.getKey()).thenReturn("ABC");
        IssueType type = mock(IssueType.class);
        when(type.getId()).thenReturn("bug");
        Status status = mock(Status.class);
        when(status.getId()).thenReturn("3");
        when(constantsManager.getStatus("3")).thenReturn(status);
        when(issue.getProjectObject()).thenReturn(project);
        when(issue.getIssueTypeObject()).thenReturn(type);
        when(issue.getStatusObject()).thenReturn(status);
        when(issue.getWorkflowId()).thenReturn(42L);
        JiraWorkflow workflow = mock(JiraWorkflow.class);
        when(workflowManager.getWorkflow(1L, "bug")).thenReturn(workflow);
        when(workflow.getLinkedStep(status)).thenReturn(step);
        WorkflowDescriptor descriptor = new WorkflowDescriptor();
        edit.setId(20);
        // The operation id "1" makes this action the edit action. Clearing it in the validation
        // test makes validation skip the action.
        edit.getMetaAttributes().put(JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_OPERATION_ID, "1");
        descriptor.addGlobalAction(edit);
        when(workflow.getDescriptor()).thenReturn(descriptor);
    }

    @Test
    public void metaAttributesOfTheStepThenOfTheEditAction() {
        assertSame(step, manager.getCurrentStepDescriptor(issue));
        // With nothing set, isWorkable(issue) is true and isWorklogTypeRequired is false.
        // isWorkable(issue, false) returns the default it is given.
        assertTrue("default", manager.isWorkable(issue));
        assertFalse("default", manager.isWorklogTypeRequired(issue));
        assertFalse(manager.isWorkable(issue, false));
        // Upper-case "FALSE" on the edit action still reads as false.
        edit.getMetaAttributes().put(WORKABLE, "FALSE");
        // The empty entry between the commas is dropped, giving ids 1, 2 and 3.
        edit.getMetaAttributes().put(JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_WORKLOGTYPE_ALLOWED, "1,2,,3");
        assertFalse(manager.isWorkable(issue));
        // The step's "true" overrides the edit action's "FALSE".
        step.getMetaAttributes().put(WORKABLE, "true");
        step.getMetaAttributes().put("jira.issue.editable", "false");
        assertTrue(manager.isWorkable(issue));
        assertFalse(manager.isEditable(issue));
        assertEquals(Arrays.asList("1", "2", "3"), manager.getAllowedWorklogTypesIds(issue));
    }

    @Test
    public void aStatusWithNoLinkedStepFallsBackOnTheEditActionThenTheDefault() {
        // With no linked step, only the edit action's meta-attributes and the defaults remain.
        when(workflowManager.getWorkflow(1L, "bug").getLinkedStep(any())).thenReturn(null);
        assertFalse(manager.isWorkable(issue, false));
        assertTrue(manager.isDeletable(issue));
        edit.getMetaAttributes().put("jira.issue.editable", "false");
        edit.getMetaAttributes().put(JiraWorkflowMetaAttributes.JIRA_META_ATTRIBUTE_WORKLOGTYPE_ALLOWED, "1");
        assertFalse(manager.isEditable(issue));
        assertEquals(Arrays.asList("1"), manager.getAllowedWorklogTypesIds(issue));
    }

    @Test
    public void conditionNamesAreEvaluatedAsWebThenWorkflowConditions() throws Exception {
        step.getMetaAttributes().put(WORKABLE, WebCondition.class.getName());
        assertTrue(manager.isWorkable(issue, false));
        Configuration configuration = mock(Configuration.class);
        when(configuration.getWorkflowStore()).thenReturn(mock(WorkflowStore.class));
        // The configuration, with a workflow store, is given to the manager before the OSWorkflow
        // condition case.
        manager.setConfiguration(configuration);
        step.getMetaAttributes().put(WORKABLE, ProjectAbcCondition.class.getName());
        assertTrue(manager.isWorkable(issue, false));
        // A class name that cannot be loaded gives the default passed in: false, then true.
        step.getMetaAttributes().put(WORKABLE, "no.such.Condition");
        assertFalse("unknown name: default", manager.isWorkable(issue, false));
        assertTrue("unknown name: default", manager.isWorkable(issue, true));
    }

    @Test
    public void validateIssueRunsTheEditActionOnTheIssueEntry() throws Exception {
        Workflow workflow = mock(Workflow.class);
        when(workflowManager.makeWorkflow("alice")).thenReturn(workflow);
        // The issue row's workflowId field supplies the entry id used for the action.
        when(issue.getLong("workflowId")).thenReturn(42L);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("issue", issue);
        manager.validateIssue("alice", fields);
        // The edit action, id 20, runs on entry 42 with the same field map.
        verify(workflow).doAction(42L, 20, fields);
        // InvalidInputException from OSWorkflow must surface as Jira's WorkflowException.
        doThrow(new InvalidInputException("bad")).when(workflow).doAction(anyLong(), anyInt(), anyMap());
        try {
            manager.validateIssue("alice", fields);
            fail("invalid input");
        } catch (WorkflowException expected) {
        }
        // Without the operation id, no edit action is found and doAction is never called.
        edit.getMetaAttributes().clear();
        Workflow other = mock(Workflow.class);
        when(workflowManager.makeWorkflow("bob")).thenReturn(other);
        manager.validateIssue("bob", fields);
        verify(other, never()).doAction(anyLong(), anyInt(), anyMap());
    }
}
