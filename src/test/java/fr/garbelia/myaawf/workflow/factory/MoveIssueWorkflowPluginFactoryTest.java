/*
 * Walks the move-issue post-function factory through its whole cycle: the choice maps it offers
 * for a new function, the args it stores from a submitted form, and the objects and rendered HTML
 * of the edit and view templates. The test registers host services and three manager mocks with
 * ComponentAccessor before loading the plugin, so the factory resolves projects, issue types and
 * custom fields through those mocks. Each choice map runs from id to label, and a special "-2"
 * entry (a target identified by a custom field) and a "-1" entry ("None") appear next to the real
 * ones.
 */
package fr.garbelia.myaawf.workflow.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaawf.PluginTestSupport;

/** The move issue configuration: the choices it offers, the args it saves and the views that show them. */
public class MoveIssueWorkflowPluginFactoryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void offersTheTargetsSavesTheFiveArgsAndShowsThem() {
        PluginTestSupport.registerHostServices();
        ProjectManager projects = mock(ProjectManager.class);
        ConstantsManager constants = mock(ConstantsManager.class);
        CustomFieldManager customFields = mock(CustomFieldManager.class);
        ComponentAccessor.register(ProjectManager.class, projects);
        ComponentAccessor.register(ConstantsManager.class, constants);
        ComponentAccessor.register(CustomFieldManager.class, customFields);
        Project target = mock(Project.class);
        when(target.getId()).thenReturn(20L);
        when(target.getName()).thenReturn("Destination");
        when(projects.getProjectObjects()).thenReturn(Arrays.asList(target));
        when(projects.getProjectObj(20L)).thenReturn(target);
        IssueType task = mock(IssueType.class);
        when(task.getId()).thenReturn("3");
        when(task.getName()).thenReturn("Task");
        // Only one issue type is stubbed, so "3"/"Task" is the single real entry offered.
        when(constants.getConstantObjects(ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE)).thenReturn(Arrays.<IssueConstant>asList(task));
        when(constants.getIssueType("3")).thenReturn(task);
        CustomField field = mock(CustomField.class);
        when(field.getId()).thenReturn("customfield_1");
        when(field.getName()).thenReturn("Where");
        when(customFields.getCustomFieldObjects()).thenReturn(Arrays.asList(field));
        when(customFields.getCustomFieldObject("customfield_1")).thenReturn(field);
        PluginDescriptorLoader loader = PluginTestSupport.loadLicensedPlugin();
        MoveIssueWorkflowPluginFactory factory = (MoveIssueWorkflowPluginFactory) loader.createModule("move-issue-function");

        Map<String, Object> input = (Map<String, Object>) factory.getVelocityParams("input-parameters", null);
        // Projects are offered with the custom field entry but without a "None" entry.
        assertEquals(map("-2", "Identified by a custom field", "20", "Destination"), input.get("projects"));
        assertEquals(map("-2", "Identified by a custom field", "-1", "None", "3", "Task"), input.get("issueTypes"));
        // No statuses are stubbed, so only "None" is offered.
        assertEquals(map("-1", "None"), input.get("statuses"));
        // Custom fields that can name the target project, mapped from id to name.
        assertEquals(map("customfield_1", "Where"), input.get("projectsCustomfield"));

        Map<String, Object> form = new HashMap<String, Object>();
        String[] names = { "targetProjectId", "targetIssueTypeId", "targetStatusId", "targetProjectCustomfieldId", "targetIssueTypeCustomfieldId" };
        // Target project 20, issue type taken from a custom field (-2), no status (-1), no project
        // custom field (-1) and customfield_1 as the issue type field.
        String[] values = { "20", "-2", "-1", "-1", "customfield_1" };
        for (int i = 0; i < names.length; i++) {
            form.put(names[i], new String[] { values[i] });
        }
        // An unrelated form entry that the factory must not store; the size check below relies on
        // it.
        form.put("other", new String[] { "x" });
        FunctionDescriptor descriptor = DescriptorFactory.getFactory().createFunctionDescriptor();
        descriptor.getArgs().putAll(factory.getDescriptorParams(form));
        assertEquals(names.length, descriptor.getArgs().size());
        for (int i = 0; i < names.length; i++) {
            // Each arg is stored as the single submitted string, not as an array.
            assertEquals(names[i], values[i], descriptor.getArgs().get(names[i]));
        }

        Map<String, Object> edit = (Map<String, Object>) factory.getVelocityParams("edit-parameters", descriptor);
        // Stored ids resolve back to the same mocks, project 20 and customfield_1.
        assertSame(target, edit.get("targetProject"));
        assertSame(field, edit.get("targetIssueTypeCustomfield"));
        String form2 = InheritAndPropagateFactoriesTest.render("templates/postfunction/move-issue-input.vm", edit);
        for (int i = 0; i < names.length; i++) {
            assertTrue(names[i], form2.contains("name=\"" + names[i] + "\""));
        }
        // This template marks the chosen option with a bare selected attribute.
        assertTrue(form2, form2.contains("<option value=\"20\" selected>Destination</option>"));
        assertTrue(form2, form2.contains("<option value=\"customfield_1\" selected>Where</option>"));
        String view = InheritAndPropagateFactoriesTest.render("templates/postfunction/move-issue-view.vm", factory.getVelocityParams("view", descriptor));
        // The view names the project and the custom field in bold and shows the status id -1 as
        // "(current)".
        assertTrue(view, view.contains("<b>Destination</b>") && view.contains("<b>Where</b>") && view.contains("status <b>(current)</b>"));
    }

    /**
     * Builds a HashMap from key/value pairs, so the comparisons above ignore the order of entries.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
