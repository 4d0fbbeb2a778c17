/*
 * Gets the factory from the registry, where the licensed plug-in put it over the mocked
 * web-interface manager, and builds beans from a fresh sample workflow in each test. One test
 * reads flags and step names without operations and checks that the manager is never asked.
 * Another stubs the manager to return one item only for action 31 and step 3, then counts the
 * operations on every bean. A third checks that the action bean builder keeps the global flag.
 */
package fr.garbelia.myaawf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.web.api.WebItem;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.myaawf.editor.bean.ActionDescriptorBean;
import fr.garbelia.myaawf.editor.bean.StepDescriptorBean;
import fr.garbelia.myaawf.editor.bean.WorkflowDescriptorBean;

/** The editor's beans: what they hold beyond the descriptor, and the operations for their context. */
public class WorkflowEditorFactoryTest {

    private EditorTestSupport host;
    private WorkflowEditorFactory factory;
    private WorkflowDescriptor descriptor;

    @Before
    public void setUp() throws Exception {
        host = new EditorTestSupport();
        // The factory is the plug-in's own component, not a new instance, so it uses the mock that
        // EditorTestSupport registered.
        factory = ComponentAccessor.getComponent(WorkflowEditorFactory.class);
        descriptor = EditorTestSupport.sample().getDescriptor();
    }

    /**
     * Keying by id lets a step's actions be checked whatever order the step lists them in; a
     * duplicate id keeps the last bean.
     */
    private static Map<Integer, ActionDescriptorBean> byId(Iterable<ActionDescriptorBean> beans) {
        Map<Integer, ActionDescriptorBean> map = new HashMap<Integer, ActionDescriptorBean>();
        for (ActionDescriptorBean bean : beans) {
            map.put(bean.getId(), bean);
        }
        return map;
    }

    @Test
    public void workflowBeanGroupsActionsAndSteps() {
        WorkflowDescriptorBean bean = factory.createWorkflowDescriptorBean(descriptor, false);
        ActionDescriptorBean create = bean.getInitialActions().iterator().next();
        assertTrue(create.isInitial());
        // An initial action's step name is the name of the step it leads to, Open in the sample.
        assertEquals("Open", create.getStepName());
        ActionDescriptorBean comment = bean.getGlobalActions().iterator().next();
        assertTrue(comment.isGlobal() && comment.isRecursive());
        // The global, recursive action leads to no real step, so its step name stays null.
        assertNull(comment.getStepName());
        ActionDescriptorBean resolve = bean.getCommonActions().iterator().next();
        assertTrue(resolve.isCommon());
        assertFalse(resolve.isGlobal());
        assertEquals("Resolved", resolve.getStepName());
        assertEquals(3, bean.getSteps().size());
        StepDescriptorBean open = bean.getSteps().iterator().next();
        Map<Integer, ActionDescriptorBean> openActions = byId(open.getActions());
        // Action 21 sits in the first step's list and is also a common action, so its bean there
        // carries the common flag.
        assertTrue(openActions.get(21).isCommon());
        assertFalse(openActions.get(31).isCommon());
        // Without operations, the bean's operations stay null rather than an empty list.
        assertNull(open.getOperations());
        verify(host.webInterfaceManager, never()).getDisplayableWebItems(anyString(), any());
    }

    @Test
    public void builtBeanKeepsWhatTheBuilderIsGiven() {
        ActionDescriptorBean.Builder builder = new ActionDescriptorBean.Builder();
        builder.setGlobal(true);
        assertTrue(builder.build().isGlobal());
    }

    @Test
    public void operationsAreTheDisplayableItemsForEachContext() {
        WebItem item = mock(WebItem.class);
        when(item.getId()).thenReturn("workflow-editor-move-as-common");
        // argThat compares with ==, so this stub answers only for the very descriptor objects the
        // factory puts in the context; any other call gets Mockito's default empty list.
        when(host.webInterfaceManager.getDisplayableWebItems(eq(WorkflowEditorFactory.TRANSITION_OPERATIONS),
                argThat(c -> c.get("actionDescriptor") == descriptor.getAction(31) && c.get("workflowDescriptor") == descriptor)))
                .thenReturn(Collections.singletonList(item));
        when(host.webInterfaceManager.getDisplayableWebItems(eq(WorkflowEditorFactory.STEP_OPERATIONS),
                argThat(c -> c.get("stepDescriptor") == descriptor.getStep(3) && c.get("workflowDescriptor") == descriptor)))
                .thenReturn(Collections.singletonList(item));
        WorkflowDescriptorBean bean = factory.createWorkflowDescriptorBean(descriptor, true);
        for (StepDescriptorBean step : bean.getSteps()) {
            // Only step 3 matches its stub, so it has 1 operation and every other step has 0.
            assertEquals(step.getId() == 3 ? 1 : 0, step.getOperations().size());
            for (ActionDescriptorBean action : step.getActions()) {
                // Action 31 gets 1 operation wherever it appears among step actions; every other
                // action gets the empty default.
                assertEquals(action.getId() == 31 ? 1 : 0, action.getOperations().size());
            }
        }
        // Global actions also go through the transition section, but none of them is action 31, so
        // the first one has no operations.
        assertEquals(0, bean.getGlobalActions().iterator().next().getOperations().size());
    }
}
