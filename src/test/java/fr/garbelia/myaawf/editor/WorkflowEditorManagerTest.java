/*
 * Exercises the workflow editor's mutating operations in "live" mode against the sample workflow
 * and checks the descriptor each edit leaves behind. setUp runs before each test: it builds a new
 * host and sample, takes the manager from the component accessor, and makes the workflow manager
 * return that same sample as the clone of "sample". Because of that stub, every edit lands on the
 * descriptor the assertions read. assertSaved counts updateWorkflow calls carrying that exact
 * workflow, which tells an edit that was persisted apart from one the manager refused or treated
 * as a no-op.
 */
package fr.garbelia.myaawf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.DescriptorHelper;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

/** The editor's edits on the sample workflow (live mode), each checked on the descriptor it saves. */
public class WorkflowEditorManagerTest {

    /**
     * Exposes the mocked workflowManager and workflowService the manager talks to.
     */
    private EditorTestSupport host;
    private WorkflowEditorManager manager;
    private ConfigurableJiraWorkflow workflow;
    private WorkflowDescriptor descriptor;

    @Before
    public void setUp() throws Exception {
        host = new EditorTestSupport();
        manager = ComponentAccessor.getComponent(WorkflowEditorManager.class);
        workflow = EditorTestSupport.sample();
        descriptor = workflow.getDescriptor();
        // This stub is what ties "live" mode to the object under test: the manager asks for a
        // clone of "sample" and gets the workflow whose descriptor the assertions inspect.
        when(host.workflowManager.getWorkflowClone("sample")).thenReturn(workflow);
    }

    /**
     * Reads the action by id through the manager itself rather than straight from the descriptor.
     */
    private ActionDescriptor action(int id) {
        return manager.getActionDescriptor(workflow, id);
    }

    /**
     * Matches only saves of this workflow object and leaves the first argument unchecked, so
     * assertSaved(0) after a refused edit proves nothing was persisted.
     */
    private void assertSaved(int count) {
        verify(host.workflowService, times(count)).updateWorkflow(any(), eq(workflow));
    }

    @Test
    public void modeChoosesCloneDraftOrWorkflow() {
        // The draft wraps the same descriptor, so only object identity tells the two modes apart.
        ConfigurableJiraWorkflow draft = new ConfigurableJiraWorkflow("sample", descriptor);
        when(host.workflowManager.getDraftWorkflow("sample")).thenReturn(draft);
        assertSame(workflow, manager.getJiraWorkflow("live", "sample"));
        assertSame(draft, manager.getJiraWorkflow("draft", "sample"));
        // An unrecognised mode gives null rather than falling back to either workflow.
        assertNull(manager.getJiraWorkflow("other", "sample"));
        // Over the three calls, the plain getWorkflow lookup must have been made exactly once.
        verify(host.workflowManager).getWorkflow("sample");
    }

    @Test
    public void moveOrdinaryAsCommonKeepsItOnItsStep() throws Exception {
        // In the sample, 31 is an ordinary action of step 1; afterwards it is common yet still
        // listed among step 1's actions and referenced by its common ids. validate fails the test
        // if the edited descriptor no longer passes OSWorkflow's own checks.
        manager.doMoveTransitionAsCommon("live", "sample", 31);
        StepDescriptor open = descriptor.getStep(1);
        assertTrue(workflow.isCommonAction(action(31)));
        assertTrue(DescriptorHelper.getCommonActions(open).contains(31));
        assertTrue(open.getActions().contains(action(31)));
        assertTrue(DescriptorHelper.isCommon(action(31)));
        descriptor.validate();
        assertSaved(1);
    }

    @Test
    public void movingCommonActionAgainAsCommonSavesNothing() throws Exception {
        // 21 is already common, so the move changes nothing and no save follows.
        manager.doMoveTransitionAsCommon("live", "sample", 21);
        assertSaved(0);
    }

    @Test
    public void moveLastCommonAsGlobalClearsEveryStepReferringToIt() throws Exception {
        // The assertions expect 21 to be the only common action, shared by steps 1 and 2; once it
        // is global, step 1 keeps just its other action and step 2 keeps none.
        manager.doMoveTransitionAsGlobal("live", "sample", 21);
        ActionDescriptor resolve = descriptor.getAction(21);
        assertTrue(descriptor.getGlobalActions().contains(resolve));
        assertTrue(descriptor.getCommonActions().isEmpty());
        assertFalse(DescriptorHelper.isCommon(resolve));
        assertEquals(1, descriptor.getStep(1).getActions().size());
        assertTrue(DescriptorHelper.getCommonActions(descriptor.getStep(1)).isEmpty());
        assertTrue(descriptor.getStep(2).getActions().isEmpty());
        descriptor.validate();
        assertSaved(1);
    }

    @Test
    public void copyTransitionAddsAnOrdinaryCopyWithNextIdToTheStep() throws Exception {
        // View and screen id are set before copying so the assertions can show they are carried
        // onto the copy.
        descriptor.getAction(51).setView("fieldscreen");
        descriptor.getAction(51).getMetaAttributes().put("jira.fieldscreen.id", "10");
        // Copying 51 into step 2 is expected to give id 52, the name suffixed with " - Copy", the
        // same description, view, screen id and destination 1, as an ordinary action.
        manager.doCopyTransition("live", "sample", 51, 2);
        ActionDescriptor copy = descriptor.getStep(2).getAction(52);
        assertEquals("Reopen - Copy", copy.getName());
        assertEquals("Back to work", copy.getMetaAttributes().get("jira.description"));
        assertEquals("fieldscreen", copy.getView());
        assertEquals("10", copy.getMetaAttributes().get("jira.fieldscreen.id"));
        assertEquals(1, copy.getUnconditionalResult().getStep());
        assertTrue(workflow.isOrdinaryAction(copy));
        assertSaved(1);
    }

    @Test
    public void copyOfGlobalTransitionIsRefused() throws Exception {
        // 11 is global, so the copy is refused: step 2 keeps its single action and nothing is
        // saved.
        manager.doCopyTransition("live", "sample", 11, 2);
        assertEquals(1, descriptor.getStep(2).getActions().size());
        assertSaved(0);
    }

    @Test
    public void autoByEngineSkipsCommonActions() throws Exception {
        // Ordinary 31 gets autoExecute, but common 21 is skipped without saving, so two qualify
        // calls give only one save.
        manager.doQualifyTransitionAsAutoByEngine("live", "sample", 31);
        assertTrue(action(31).getAutoExecute());
        manager.doQualifyTransitionAsAutoByEngine("live", "sample", 21);
        assertFalse(action(21).getAutoExecute());
        assertSaved(1);
        manager.doUnqualifyTransitionAsAutoByEngine("live", "sample", 31);
        assertFalse(action(31).getAutoExecute());
        assertSaved(2);
    }

    @Test
    public void autoByTiersSetsThenRemovesTheMetaAttribute() throws Exception {
        // The auto-by-tiers flag is stored as the string "true", and unqualifying removes the key
        // instead of setting it to false.
        manager.doQualifyTransitionAsAutoByTiers("live", "sample", 31);
        assertEquals("true", action(31).getMetaAttributes().get("allow.auto.transition"));
        manager.doUnqualifyTransitionAsAutoByTiers("live", "sample", 31);
        assertFalse(action(31).getMetaAttributes().containsKey("allow.auto.transition"));
        assertSaved(2);
    }

    @Test
    public void setupValidationMetaStoresTheCreateOperation() throws Exception {
        // Setup stores the create operation as id "0" and its i18n key as the name.
        manager.doSetupValidationMeta("live", "sample", 31);
        assertEquals("0", action(31).getMetaAttributes().get("minyaa.jira.operation.id"));
        assertEquals("admin.issue.operations.create", action(31).getMetaAttributes().get("minyaa.jira.operation.name"));
        assertSaved(1);
    }

    @Test
    public void recursiveOrdinaryActionReturnsToItsOwnStep() throws Exception {
        // Qualifying sets the destination to -1, and unqualifying restores 1, the step that owns
        // 31.
        manager.doQualifyTransitionAsRecursive("live", "sample", 31);
        assertEquals(-1, action(31).getUnconditionalResult().getStep());
        manager.doUnqualifyTransitionAsRecursive("live", "sample", 31);
        assertEquals(1, action(31).getUnconditionalResult().getStep());
        assertSaved(2);
    }

    @Test
    public void commonActionOfTwoStepsStaysRecursiveWhenUnqualified() throws Exception {
        // 21 belongs to two steps, so there is no single step to go back to: it stays at -1, yet
        // both calls still save.
        manager.doQualifyTransitionAsRecursive("live", "sample", 21);
        manager.doUnqualifyTransitionAsRecursive("live", "sample", 21);
        assertEquals(-1, action(21).getUnconditionalResult().getStep());
        assertSaved(2);
    }

    @Test
    public void initialActionIsNeverMadeRecursive() throws Exception {
        // The initial action is passed through the overload that takes the workflow and the
        // action; neither call saves or changes its destination 1.
        ActionDescriptor create = descriptor.getInitialAction(1);
        manager.doQualifyTransitionAsRecursive(workflow, create);
        manager.doUnqualifyTransitionAsRecursive(workflow, create);
        assertEquals(1, create.getUnconditionalResult().getStep());
        verify(host.workflowService, never()).updateWorkflow(any(), any());
    }
}
