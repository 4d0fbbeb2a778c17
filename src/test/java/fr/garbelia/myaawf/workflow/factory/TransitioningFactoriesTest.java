/*
 * Checks the configuration factories of the auto-transition, flagged and sub-task transition, and
 * fire-event post-functions against mocked link type and event type managers registered in the
 * component accessor. Each test creates a factory by module key from the plugin loaded in setUp.
 * It then reads the template parameters for a new function and turns a submitted form into
 * descriptor args. Those args are fed back through a saved descriptor to the edit and view
 * templates. Three helpers build the link type mocks, wrap args in a descriptor, and print link
 * type items as compact strings to compare.
 */
package fr.garbelia.myaawf.workflow.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;

/** The factories of the transitioning post-functions: choices and current values for the templates, args saved from the form. */
public class TransitioningFactoriesTest {

    /**
     * Loaded in setUp only after every mock is registered; each test creates its factories from
     * it.
     */
    private PluginDescriptorLoader loader;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        IssueLinkTypeManager linkTypes = mock(IssueLinkTypeManager.class);
        // Three link types with ids 10, 20 and 30; type 30 comes only from the sub-task style
        // query below, yet the tests expect it among the offered types.
        IssueLinkType blocks = linkType(10, linkTypes), clones = linkType(20, linkTypes), subtask = linkType(30, linkTypes);
        when(linkTypes.getIssueLinkTypes()).thenReturn(new ArrayList<IssueLinkType>(Arrays.asList(blocks, clones)));
        when(linkTypes.getIssueLinkTypesByStyle("jira_subtask")).thenReturn(new ArrayList<IssueLinkType>(Arrays.asList(subtask)));
        ComponentAccessor.register(IssueLinkTypeManager.class, linkTypes);
        ComponentAccessor.register(IssueLinkManager.class, mock(IssueLinkManager.class));
        EventTypeManager eventTypes = mock(EventTypeManager.class);
        // Event 13 is listed first, and 13 is the id the fire-event factory falls back to when the
        // form is empty or a saved name is unknown.
        EventType escalated = new EventType(10001L, "Escalated", null, null), generic = new EventType(13L, "Generic Event", null, null);
        when(eventTypes.getEventTypes()).thenReturn(Arrays.asList(generic, escalated));
        when(eventTypes.getEventType(10001L)).thenReturn(escalated);
        when(eventTypes.getEventType(13L)).thenReturn(generic);
        ComponentAccessor.register(EventTypeManager.class, eventTypes);
        ComponentAccessor.register(OfBizDelegator.class, mock(OfBizDelegator.class));
        loader = PluginTestSupport.loadLicensedPlugin();
    }

    /**
     * Stubs a link type whose outward and inward names are out<id> and in<id>, and makes the
     * manager return it by that id, so saved ids can be resolved back to items.
     */
    private static IssueLinkType linkType(long id, IssueLinkTypeManager manager) {
        IssueLinkType type = mock(IssueLinkType.class);
        when(type.getId()).thenReturn(id);
        when(type.getOutward()).thenReturn("out" + id);
        when(type.getInward()).thenReturn("in" + id);
        when(manager.getIssueLinkType(id)).thenReturn(type);
        return type;
    }

    /**
     * Builds a function descriptor holding the given args, in the shape the edit and view
     * templates receive after a save.
     */
    private static FunctionDescriptor saved(Map args) {
        FunctionDescriptor descriptor = DescriptorFactory.getFactory().createFunctionDescriptor();
        descriptor.getArgs().putAll(args);
        return descriptor;
    }

    /**
     * Prints each item as its id, then > for outward or < for inward, then its name, separated by
     * spaces; for example outward type 10 gives 10>out10. An empty collection gives an empty
     * string, and anything but a collection of IssueLinkTypeItem fails with a ClassCastException.
     */
    private static String ids(Object items) {
        StringBuilder ids = new StringBuilder();
        for (Iterator it = ((Collection) items).iterator(); it.hasNext();) {
            IssueLinkTypeItem item = (IssueLinkTypeItem) it.next();
            ids.append(item.getId()).append(item.isOutward() ? ">" : "<").append(item.getName()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void autoTransitionFactoryOffersLinkTypesAndGivesBackTheSavedChoicesAndRecursion() {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("auto-transition-function");
        // A null descriptor is the input case: all three types are offered in both directions and
        // recursion defaults to false.
        Map input = factory.getVelocityParams("input-parameters", null);
        assertEquals("10>out10 20>out20 30>out30", ids(input.get("linkTypes")));
        assertEquals("10<in10 20<in20 30<in30", ids(input.get("inwardLinkTypes")));
        assertEquals(Boolean.FALSE, input.get("recursiveAutotransition"));

        Map<String, Object> form = new HashMap<String, Object>();
        // Multi-selects arrive as string arrays and are saved comma-joined, so 10 and 30 become
        // 10,30; the unknown key other is dropped, which the size check of 3 confirms.
        form.put("linkTypesSelected", new String[] { "10", "30" });
        form.put("inwardLinkTypesSelected", new String[] { "20" });
        form.put("recursiveAutotransition", new String[] { "true" });
        form.put("other", new String[] { "x" });
        Map args = factory.getDescriptorParams(form);
        assertEquals("10,30", args.get("linkTypesSelected"));
        assertEquals("20", args.get("inwardLinkTypesSelected"));
        assertEquals("true", args.get("recursiveAutotransition"));
        assertEquals(3, args.size());

        // Edit and view both resolve the saved id lists back into items, keeping only the chosen
        // ones in the chosen direction.
        for (String resource : new String[] { "edit-parameters", "view" }) {
            Map params = factory.getVelocityParams(resource, saved(args));
            assertEquals(resource, "10>out10 30>out30", ids(params.get("linkTypesSelected")));
            assertEquals(resource, "20<in20", ids(params.get("inwardLinkTypesSelected")));
            assertEquals(resource, Boolean.TRUE, params.get("recursiveAutotransition"));
        }
        // Renders the real input template through the render helper of
        // InheritAndPropagateFactoriesTest.
        String html = InheritAndPropagateFactoriesTest.render("templates/postfunctions/auto-transition-input.vm",
                factory.getVelocityParams("edit-parameters", saved(args)));
        // Saved choice 30 is rendered selected and unchosen 20 is not; the space before the
        // bracket is where the template leaves the selected attribute empty.
        assertTrue(html.contains("<option value=\"30\" selected=\"selected\">out30</option>"));
        assertTrue(html.contains("<option value=\"20\" >out20</option>"));
        assertTrue(html.contains("name=\"recursiveAutotransition\" value=\"true\" checked=\"checked\""));
    }

    @Test
    public void flaggedAndSubtasksFactoriesSaveTheFormAndGiveItBack() {
        // Both factories take the same form; only the sub-task factory gives the action back, and
        // the flagged one gives null for it.
        for (String key : new String[] { "transition-flagged-transitions-function", "transition-subtasks-function" }) {
            WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule(key);
            Map<String, Object> form = new HashMap<String, Object>();
            form.put("flagproperty", new String[] { "autoDone" });
            form.put("autoTransitionComment", new String[] { "Closed by its flag" });
            form.put("action", new String[] { "31" });
            Map args = factory.getDescriptorParams(form);
            for (String resource : new String[] { "edit-parameters", "view" }) {
                Map params = factory.getVelocityParams(resource, saved(args));
                assertEquals(key, "autoDone", params.get("flagproperty"));
                assertEquals(key, "Closed by its flag", params.get("autoTransitionComment"));
                assertEquals(key, key.contains("subtasks") ? "31" : null, params.get("action"));
            }
        }
    }

    @Test
    public void fireEventFactorySavesTheEventByIdAndNameAndFindsItByName() {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("fire-issue-event-name-function");
        Map<String, Object> form = new HashMap<String, Object>();
        form.put("eventTypeId", new String[] { "10001" });
        Map args = factory.getDescriptorParams(form);
        // The id string 10001 is saved as a Long together with the event's name; an empty form
        // saves the id 13.
        assertEquals(10001L, args.get("eventTypeId"));
        assertEquals("Escalated", args.get("eventTypeName"));
        assertEquals(13L, factory.getDescriptorParams(new HashMap()).get("eventTypeId"));

        // The saved id 13 disagrees with the saved name Escalated, and the edit parameters follow
        // the name, showing 10001.
        Map<String, Object> saved = new HashMap<String, Object>();
        saved.put("eventTypeId", "13");
        saved.put("eventTypeName", "Escalated");
        Map edit = factory.getVelocityParams("edit-parameters", saved(saved));
        assertEquals(10001L, edit.get("eventTypeId"));
        assertEquals("Escalated", edit.get("eventTypeName"));
        // Without a name, or with a name no event has, the view falls back to the saved id 13.
        saved.remove("eventTypeName");
        assertEquals("Generic Event", ((EventType) factory.getVelocityParams("view", saved(saved)).get("eventType")).getName());
        saved.put("eventTypeName", "Nonexistent");
        assertEquals("Generic Event", ((EventType) factory.getVelocityParams("view", saved(saved)).get("eventType")).getName());
        // With neither the id 99 nor the name known, the edit parameters carry no event id.
        saved.put("eventTypeId", "99");
        assertNull(factory.getVelocityParams("edit-parameters", saved(saved)).get("eventTypeId"));
    }
}
