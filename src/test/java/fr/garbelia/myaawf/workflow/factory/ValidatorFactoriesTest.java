package fr.garbelia.myaawf.workflow.factory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.PluginTestSupport;

/** The validator factories: what they hand their templates, and the args they save from the submitted form. */
public class ValidatorFactoriesTest {

    private CustomFieldManager customFieldManager;
    private ConstantsManager constantsManager;
    private PluginDescriptorLoader loader;
    private Resolution fixed;
    private Resolution duplicate;
    private CustomField points;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        customFieldManager = mock(CustomFieldManager.class);
        constantsManager = mock(ConstantsManager.class);
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(ConstantsManager.class, constantsManager);
        loader = PluginTestSupport.loadLicensedPlugin();
        fixed = resolution("1", "Fixed");
        duplicate = resolution("2", "Duplicate");
        when(constantsManager.getResolutions()).thenReturn(asList(fixed, duplicate));
        when(constantsManager.getResolution("1")).thenReturn(fixed);
        points = field("cf_points", "Points", new com.atlassian.jira.issue.customfields.impl.NumberCFType());
        CustomField text = field("cf_text", "Text", mock(CustomFieldType.class));
        when(customFieldManager.getCustomFieldObjects()).thenReturn(asList(points, text));
        when(customFieldManager.getCustomFieldObject("cf_points")).thenReturn(points);
    }

    private static Resolution resolution(String id, String name) {
        Resolution resolution = mock(Resolution.class);
        when(resolution.getId()).thenReturn(id);
        when(resolution.getName()).thenReturn(name);
        return resolution;
    }

    private static CustomField field(String id, String name, CustomFieldType type) {
        CustomField field = mock(CustomField.class);
        when(field.getId()).thenReturn(id);
        when(field.getName()).thenReturn(name);
        when(field.getCustomFieldType()).thenReturn(type);
        return field;
    }

    /** The descriptor the host makes from the form the factory's template submits. */
    private static ValidatorDescriptor saved(WorkflowPluginFactory factory, Map form) {
        ValidatorDescriptor descriptor = DescriptorFactory.getFactory().createValidatorDescriptor();
        descriptor.getArgs().putAll(factory.getDescriptorParams(form));
        return descriptor;
    }

    /** The module's template of that name, rendered with what its factory hands out. */
    private String render(String moduleKey, String resourceName, ValidatorDescriptor descriptor) throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule(moduleKey);
        String location = null;
        for (Object resource : loader.getModule(moduleKey).elements("resource")) {
            if (resourceName.equals(((org.dom4j.Element) resource).attributeValue("name"))) {
                location = ((org.dom4j.Element) resource).attributeValue("location");
            }
        }
        VelocityEngine velocity = new VelocityEngine();
        velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        velocity.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
        velocity.init();
        StringWriter out = new StringWriter();
        velocity.getTemplate(location).merge(new VelocityContext(factory.getVelocityParams(resourceName, descriptor)), out);
        return out.toString().replaceAll("\\s+", " ");
    }

    @Test
    public void resolutionFactorySavesTheSelectedResolutionsAndShowsThemBack() throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("resolution-comment-validator");
        ValidatorDescriptor descriptor = saved(factory, Collections.singletonMap("resolutionsSelected", new String[] { "1" }));
        assertEquals("1", descriptor.getArgs().get("resolutionsSelected"));
        assertEquals(asList(fixed, duplicate), asList(((java.util.Collection) factory.getVelocityParams("input-parameters", null).get("resolutions")).toArray()));
        assertEquals(asList(fixed), factory.getVelocityParams("view", descriptor).get("resolutionsSelected"));

        String edit = render("resolution-comment-validator", "edit-parameters", descriptor);
        assertTrue(edit, edit.contains("<option value=\"1\" selected=\"selected\">Fixed</option> <option value=\"2\">Duplicate</option>"));
        assertTrue(render("resolution-comment-validator", "view", descriptor).contains("<b>Fixed</b>."));
    }

    @Test
    public void fibonacciFactoryOffersNumberFieldsAndSavesItsThreeArgs() throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("fibonacci-on-resolution-validator");
        Map form = new HashMap();
        form.put("resolutionsSelected", new String[] { "1" });
        form.put("customFieldSelected", new String[] { "cf_points" });
        form.put("fibonacciMaxValue", new String[] { "13" });
        form.put("other", new String[] { "x" });
        ValidatorDescriptor descriptor = saved(factory, form);
        assertEquals(3, descriptor.getArgs().size());
        assertEquals(Collections.singletonMap("cf_points", "Points"), factory.getVelocityParams("input-parameters", null).get("customFields"));

        String edit = render("fibonacci-on-resolution-validator", "edit-parameters", descriptor);
        assertTrue(edit, edit.contains("<option value=\"cf_points\" selected=\"selected\">Points</option>"));
        assertTrue(edit, edit.contains("<option value=\"13\" selected=\"selected\">13</option>"));
        assertTrue(render("fibonacci-on-resolution-validator", "view", descriptor).contains("<b>Points</b> must hold a Fibonacci number no greater than <b>13</b>"));
        descriptor.getArgs().put("customFieldSelected", "-1");
        assertEquals("Not defined", factory.getVelocityParams("view", descriptor).get("customFieldName"));
    }

    @Test
    public void versionFactorySavesTheCountAndShowsMinusOneForAnUnreadableOne() throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("fix-version-selection-validator");
        ValidatorDescriptor descriptor = saved(factory, Collections.singletonMap("selectedCount", new String[] { "3" }));
        assertTrue(render("fix-version-selection-validator", "edit-parameters", descriptor).contains("name=\"selectedCount\" value=\"3\""));
        assertTrue(render("affected-version-selection-validator", "view", descriptor).contains("<b>3</b> versions"));
        descriptor.getArgs().put("selectedCount", "three");
        assertEquals(-1, factory.getVelocityParams("view", descriptor).get("selectedCount"));
    }

    @Test
    public void mathFactorySavesTheThreeFieldsAndShowsTheirNames() throws Exception {
        CustomField total = field("cf_total", "Total", null);
        when(customFieldManager.getCustomFieldObject("cf_total")).thenReturn(total);
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("math-validator");
        Map form = new HashMap();
        form.put("customFieldId_left", new String[] { "cf_total" });
        form.put("customFieldId_right_1", new String[] { "cf_points" });
        form.put("customFieldId_right_2", new String[] { "cf_points" });
        ValidatorDescriptor descriptor = saved(factory, form);

        assertEquals("<b>Total</b> must equal <b>Points</b> + <b>Points</b>. ", render("math-validator", "view", descriptor));
        String edit = render("math-validator", "edit-parameters", descriptor);
        assertTrue(edit, edit.contains("<select name=\"customFieldId_right_2\"> <option value=\"cf_points\" selected=\"selected\">Points</option>"));
    }
}
