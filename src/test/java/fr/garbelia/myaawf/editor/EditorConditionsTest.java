/*
 * Builds each editor condition the way the host would: it finds the web item's module in the
 * licensed plug-in, loads the class named on its condition element and initialises it with no
 * parameters. Each check then asks the condition whether to display for a context holding the
 * sample workflow plus an action or a step, under the same keys the editor factory uses. The tests
 * depend on which sample actions and steps are ordinary, common, global or initial.
 */
package fr.garbelia.myaawf.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.plugin.web.Condition;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

/** The editor's web-item conditions, created from the descriptor's web-items, on the sample workflow. */
public class EditorConditionsTest {

    private EditorTestSupport host;
    private WorkflowDescriptor descriptor;

    @Before
    public void setUp() throws Exception {
        host = new EditorTestSupport();
        // Each test gets a fresh sample, because recursiveAndGlobalNeedsBoth changes result steps
        // in place.
        descriptor = EditorTestSupport.sample().getDescriptor();
    }

    private boolean shows(String webItem, Object action, Object step) {
        Condition condition = (Condition) PluginDescriptorLoader.create(PluginDescriptorLoader.loadClass(
                host.loader.getModule(webItem).element("condition").attributeValue("class")));
        condition.init(new HashMap<String, String>());
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("workflowDescriptor", descriptor);
        // Both keys are always set, one of them to null, so a condition sees a missing action or
        // step as null.
        context.put("actionDescriptor", action);
        context.put("stepDescriptor", step);
        return condition.shouldDisplay(context);
    }

    @Test
    public void stepTransitionShowsOnlyForOrdinaryActions() {
        assertTrue(shows("workflow-editor-move-as-common", descriptor.getAction(31), null));
        assertFalse(shows("workflow-editor-move-as-common", descriptor.getCommonActions().get(21), null));
        assertFalse(shows("workflow-editor-move-as-common", descriptor.getAction(11), null));
        assertFalse(shows("workflow-editor-move-as-common", descriptor.getInitialAction(1), null));
    }

    @Test
    public void recursiveAndGlobalNeedsBoth() {
        assertTrue(shows("workflow-editor-global-as-common", descriptor.getAction(11), null));
        // Making ordinary action 31 recursive, with -1 as its result step, is not enough, because
        // it is not global.
        descriptor.getAction(31).getUnconditionalResult().setStep(-1);
        assertFalse(shows("workflow-editor-global-as-common", descriptor.getAction(31), null));
        // Global action 11, once pointed at step 3, is no longer recursive, so it no longer shows.
        descriptor.getAction(11).getUnconditionalResult().setStep(3);
        assertFalse(shows("workflow-editor-global-as-common", descriptor.getAction(11), null));
    }

    @Test
    public void incomingTransitionFromCommonStepOrNone() {
        assertTrue(shows("workflow-editor-copy-to-step", null, descriptor.getStep(3)));
        assertTrue(shows("workflow-editor-copy-to-step", null, descriptor.getStep(2)));
        // A new step with id 4, which no action leads to, gets no copy operation.
        StepDescriptor orphan = new StepDescriptor();
        orphan.setId(4);
        assertFalse(shows("workflow-editor-copy-to-step", null, orphan));
    }
}
