/*
 * Checks the factories of the inherit and propagate post-functions: the choices they offer for a
 * new function, how a submitted form becomes comma-joined args, and how edit-parameters turns
 * those args back into the same mocked objects for the input templates. setUp registers the host
 * services and manager mocks before loading the plugin, and it clears WorkflowFunctionsHelper's
 * static instance so that a helper built in an earlier test against other mocks is not reused.
 * render runs a Velocity template from the classpath against a parameter map and is also called by
 * the condition and move-issue tests.
 */
package fr.garbelia.myaawf.workflow.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.StatusSystemField;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;

/** The factories of the inherit and propagate post-functions: choices, current values, form to args, templates. */
public class InheritAndPropagateFactoriesTest {

    private final CustomFieldManager customFieldManager = mock(CustomFieldManager.class);
    private final FieldManager fieldManager = mock(FieldManager.class);
    private final IssueLinkTypeManager issueLinkTypeManager = mock(IssueLinkTypeManager.class);
    private PluginDescriptorLoader loader;
    /**
     * A plain custom field and a calculated one; only the plain one is offered, but both read back
     * once stored.
     */
    private CustomField stored;
    private CustomField calculated;

    @Before
    public void setUp() throws Exception {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(FieldManager.class, fieldManager);
        ComponentAccessor.register(IssueLinkTypeManager.class, issueLinkTypeManager);
        loader = PluginTestSupport.loadLicensedPlugin();
        // The static field is reset through reflection, so each test starts with no helper
        // instance.
        Field instance = WorkflowFunctionsHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        stored = customField("customfield_1", mock(CustomFieldType.class));
        calculated = customField("customfield_2", mock(CalculatedCFType.class));
        when(customFieldManager.getCustomFieldObjects()).thenReturn(Arrays.asList(stored, calculated));
    }

    /**
     * Also stubs the lookup by id, so a stored id reads back as this same mock.
     */
    private CustomField customField(String id, CustomFieldType type) {
        CustomField field = mock(CustomField.class);
        when(field.getId()).thenReturn(id);
        when(field.getName()).thenReturn("Name of " + id);
        when(field.getCustomFieldType()).thenReturn(type);
        when(customFieldManager.getCustomFieldObject(id)).thenReturn(field);
        return field;
    }

    /**
     * Names follow the id, e.g. linkType(10) has outward "out10" and inward "in10", and the lookup
     * by 10 returns it.
     */
    private IssueLinkType linkType(long id) {
        IssueLinkType type = mock(IssueLinkType.class);
        when(type.getId()).thenReturn(id);
        when(type.getOutward()).thenReturn("out" + id);
        when(type.getInward()).thenReturn("in" + id);
        when(issueLinkTypeManager.getIssueLinkType(id)).thenReturn(type);
        return type;
    }

    private static FunctionDescriptor function(Map args) {
        FunctionDescriptor descriptor = DescriptorFactory.getFactory().createFunctionDescriptor();
        descriptor.getArgs().putAll(args);
        return descriptor;
    }

    /**
     * Builds a new engine on every call that reads templates from the classpath with logging
     * turned off, copies params into the VelocityContext, reads the template as UTF-8 and returns
     * the merged output.
     */
    public static String render(String template, Map params) {
        VelocityEngine velocity = new VelocityEngine();
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        velocity.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        velocity.init();
        StringWriter out = new StringWriter();
        velocity.getTemplate(template, "UTF-8").merge(new VelocityContext(new HashMap(params)), out);
        return out.toString();
    }

    @Test
    public void inheritFactoryOffersStoredCustomFieldsAndReadsTheSelectionBack() {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("inherit-custom-field-function");
        // The calculated field is not offered as a choice.
        assertEquals(Arrays.asList(stored), new ArrayList((Collection) factory.getVelocityParams("input-parameters", null).get("customFields")));

        Map form = new HashMap();
        form.put("customFieldsSelected", new String[] { "customfield_1", "customfield_2" });
        Map args = factory.getDescriptorParams(form);
        // Submitted ids are joined in form order, including the calculated field that was never
        // offered.
        assertEquals("customfield_1,customfield_2", args.get("customFieldsSelected"));

        Map edit = factory.getVelocityParams("edit-parameters", function(args));
        // Each stored id is resolved through getCustomFieldObject, in stored order.
        assertEquals(Arrays.asList(stored, calculated), edit.get("customFieldsSelected"));
        // The rendered select marks a stored field as selected.
        assertTrue(render("templates/postfunctions/inherit-custom-field-input.vm", edit).contains("<option value=\"customfield_1\" selected=\"selected\">"));
    }

    @Test
    public void propagateFactoryOffersChoicesAndTurnsItsFormIntoTheArgsItShowsBack() {
        // Written with its full name because java.lang.reflect.Field is imported.
        com.atlassian.jira.issue.fields.Field summary = mock(com.atlassian.jira.issue.fields.Field.class);
        when(summary.getId()).thenReturn("summary");
        StatusSystemField status = mock(StatusSystemField.class);
        when(fieldManager.getAllSearchableFields()).thenReturn(new HashSet(Arrays.asList(summary, status)));
        when(fieldManager.getField("summary")).thenReturn(summary);
        IssueLinkType blocks = linkType(10);
        IssueLinkType subTask = linkType(20);
        when(issueLinkTypeManager.getIssueLinkTypes()).thenReturn(new ArrayList(Arrays.asList(blocks)));
        when(issueLinkTypeManager.getIssueLinkTypesByStyle("jira_subtask")).thenReturn(new ArrayList(Arrays.asList(subTask)));

        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("propagate-field-to-linked-issues-function");
        Map input = factory.getVelocityParams("input-parameters", null);
        // The status field is among the searchable fields but is not offered.
        assertEquals(Arrays.asList(summary), new ArrayList((Collection) input.get("fields")));
        assertEquals(Arrays.asList(stored), new ArrayList((Collection) input.get("customFields")));
        // The regular link type plus the sub-task style one.
        assertEquals(2, ((Collection) input.get("linkTypes")).size());
        // A new function starts with eventFired off.
        assertEquals(Boolean.FALSE, input.get("eventFired"));

        Map form = new HashMap();
        form.put("fieldsSelected", new String[] { "summary" });
        form.put("customFieldsSelected", new String[] { "customfield_1" });
        form.put("linkTypesSelected", new String[] { "10", "20" });
        form.put("inwardLinkTypesSelected", new String[] { "10" });
        form.put("recursive", new String[] { "true" });
        form.put("eventFired", new String[] { "true" });
        Map args = factory.getDescriptorParams(form);
        // Both link type ids, 10 and 20, are joined with a comma.
        assertEquals("10,20", args.get("linkTypesSelected"));
        assertEquals("true", args.get("eventFired"));

        // Edit turns the stored "true" strings into Boolean.TRUE and the ids into fields and link
        // type items.
        Map edit = factory.getVelocityParams("edit-parameters", function(args));
        assertEquals(Arrays.asList(summary), edit.get("fieldsSelected"));
        assertEquals(Boolean.TRUE, edit.get("recursive"));
        assertEquals(Boolean.TRUE, edit.get("eventFired"));
        List<IssueLinkTypeItem> inward = new ArrayList((Collection) edit.get("inwardLinkTypesSelected"));
        // Inward selections are named by the link type's inward name, so id 10 reads "in10".
        assertEquals("in10", inward.get(0).getName());
        String html = render("templates/postfunctions/propagate-field-input.vm", edit);
        // Outward selections show the outward name, so id 20 is the option "out20".
        assertTrue(html.contains("<option value=\"20\" selected=\"selected\">out20</option>"));
        assertTrue(html.contains("name=\"eventFired\" value=\"true\" checked=\"checked\""));
    }

    @Test
    public void subTaskFactoryOffersOnlySubTaskLinkTypes() {
        IssueLinkType subTask = linkType(20);
        IssueLinkType blocks = linkType(10);
        when(issueLinkTypeManager.getIssueLinkTypes()).thenReturn(new ArrayList(Arrays.asList(blocks)));
        when(issueLinkTypeManager.getIssueLinkTypesByStyle("jira_subtask")).thenReturn(new ArrayList(Arrays.asList(subTask)));
        when(fieldManager.getAllSearchableFields()).thenReturn(new HashSet());
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("propagate-custom-field-to-sub-task-function");
        List<IssueLinkTypeItem> offered = new ArrayList((Collection) factory.getVelocityParams("input-parameters", null).get("linkTypes"));
        assertEquals(1, offered.size());
        assertEquals(Long.valueOf(20), offered.get(0).getId());
    }
}
