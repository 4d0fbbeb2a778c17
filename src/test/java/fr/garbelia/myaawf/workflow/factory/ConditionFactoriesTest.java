/*
 * Checks the plugin's workflow condition factories against mocked Jira managers. Each test builds
 * a fresh factory from a module key, turns a submitted form (names mapped to String arrays) into
 * stored args with getDescriptorParams, wraps those args in a ConditionDescriptor and reads them
 * back through getVelocityParams. setUp registers the mocks with ComponentAccessor before the
 * plugin is loaded, and every test shares its fixtures: two statuses, one regular and one sub-task
 * link type, one project and four navigable fields. One test renders every declared condition's
 * templates and checks that their form field names match the keys the factory stores.
 */
package fr.garbelia.myaawf.workflow.factory;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.atlassian.jira.component.*;
import com.atlassian.jira.config.*;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.issue.customfields.*;
import com.atlassian.jira.issue.customfields.impl.*;
import com.atlassian.jira.issue.fields.*;
import com.atlassian.jira.issue.link.*;
import com.atlassian.jira.issue.status.*;
import com.atlassian.jira.plugin.workflow.*;
import com.atlassian.jira.project.*;
import com.atlassian.plugin.loaders.*;
import com.opensymphony.workflow.loader.*;
import fr.garbelia.myaawf.*;
import fr.garbelia.myaawf.issue.link.*;
import java.util.*;
import java.util.regex.*;
import org.dom4j.*;
import org.junit.*;

/** The condition factories: what they hand the templates and how they read the submitted form back. */
public class ConditionFactoriesTest {

    /**
     * Mocks are stubbed in setUp and registered with ComponentAccessor so that factories created
     * from the plugin look them up.
     */
    private final ConstantsManager constantsManager = mock(ConstantsManager.class);
    private final IssueLinkTypeManager linkTypeManager = mock(IssueLinkTypeManager.class);
    private final FieldManager fieldManager = mock(FieldManager.class);
    private final CustomFieldManager customFieldManager = mock(CustomFieldManager.class);
    private final ProjectManager projectManager = mock(ProjectManager.class);
    private final Project project = mock(Project.class);
    /**
     * Reloaded in setUp for each test, after all mocks are registered.
     */
    private PluginDescriptorLoader loader;

    @Before
    public void setUp() throws Exception {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(ConstantsManager.class, constantsManager);
        ComponentAccessor.register(IssueLinkTypeManager.class, linkTypeManager);
        ComponentAccessor.register(FieldManager.class, fieldManager);
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(ProjectManager.class, projectManager);
        loader = PluginTestSupport.loadLicensedPlugin();
        // Sequences are the reverse of the id order, so sorting by sequence puts "6" (sequence 1)
        // before "1" (sequence 2), which the blocking test checks.
        Status open = status("1", 2L);
        Status done = status("6", 1L);
        when(constantsManager.getStatuses()).thenReturn(Arrays.asList(open, done));
        when(constantsManager.getStatusObject("1")).thenReturn(open);
        when(constantsManager.getStatusObject("6")).thenReturn(done);
        IssueLinkType blocks = mock(IssueLinkType.class);
        when(blocks.getId()).thenReturn(1L);
        when(blocks.getOutward()).thenReturn("blocks");
        when(blocks.getInward()).thenReturn("is blocked by");
        // Reached only through the jira_subtask style lookup, so a factory that joins both lists
        // offers two link types.
        IssueLinkType subtask = mock(IssueLinkType.class);
        when(linkTypeManager.getIssueLinkTypes()).thenReturn(Arrays.asList(blocks));
        when(linkTypeManager.getIssueLinkTypesByStyle("jira_subtask")).thenReturn(Arrays.asList(subtask));
        // Any id resolves to blocks, so a stored "1" reads back as the link type whose outward
        // name is "blocks".
        when(linkTypeManager.getIssueLinkType(anyLong())).thenReturn(blocks);
        when(project.getId()).thenReturn(1L);
        when(projectManager.getProjectObjects()).thenReturn(Arrays.asList(project));
        when(projectManager.getProjectObj(1L)).thenReturn(project);
        AbstractTextSystemField summary = mock(AbstractTextSystemField.class);
        when(summary.getId()).thenReturn("summary");
        NavigableField priority = mock(NavigableField.class);
        CustomField select = custom("customfield_1", mock(SelectCFType.class));
        CustomField date = custom("customfield_2", mock(DateCFType.class));
        // Of these four fields, the pattern test expects only summary (a text system field) and
        // the select custom field to be offered, so priority and the date field show what gets
        // filtered out.
        when(fieldManager.getAllAvailableNavigableFields()).thenReturn(new LinkedHashSet<NavigableField>(Arrays.asList(summary, priority, select, date)));
        when(customFieldManager.getCustomFieldObjects()).thenReturn(Arrays.asList(select, date));
        // Any field id resolves to summary.
        when(fieldManager.getField(anyString())).thenReturn(summary);
    }

    private static Status status(String id, long sequence) {
        Status status = mock(Status.class);
        when(status.getId()).thenReturn(id);
        when(status.getSequence()).thenReturn(sequence);
        return status;
    }

    /**
     * Also stubs isCustomField on the shared fieldManager, so the field counts as custom wherever
     * the factory asks; that lookup is why this helper is an instance method.
     */
    private CustomField custom(String id, CustomFieldType type) {
        CustomField field = mock(CustomField.class);
        when(field.getId()).thenReturn(id);
        when(field.getCustomFieldType()).thenReturn(type);
        when(fieldManager.isCustomField(field)).thenReturn(true);
        return field;
    }

    /**
     * Each call creates a new module instance for the module key, so factories share no state
     * between calls.
     */
    private WorkflowPluginFactory factory(String key) {
        return (WorkflowPluginFactory) loader.createModule(key);
    }

    /**
     * Wraps stored args the way a saved condition hands them back when it is edited or viewed.
     */
    private static ConditionDescriptor descriptor(Map<String, ?> args) {
        ConditionDescriptor descriptor = new ConditionDescriptor();
        descriptor.getArgs().putAll(args);
        return descriptor;
    }

    /**
     * Takes name/value pairs and splits each value on spaces into the array a multi-select
     * submits, e.g. form("selectedStatuses", "1 6") maps selectedStatuses to {"1", "6"}; an odd
     * count of arguments throws.
     */
    private static Map<String, Object> form(String... namesAndValues) {
        Map<String, Object> form = new HashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.put(namesAndValues[i], namesAndValues[i + 1].split(" "));
        }
        return form;
    }

    @Test
    public void everyTemplateSubmitsExactlyWhatItsFactoryStores() throws Exception {
        // Captures the value of every name attribute in the rendered HTML.
        Pattern name = Pattern.compile("name=\"([^\"]+)\"");
        for (Object o : loader.getDescriptor().getRootElement().elements("workflow-condition")) {
            Element module = (Element) o;
            WorkflowPluginFactory factory = factory(module.attributeValue("key"));
            // Null while the input template is rendered, because a new condition has no descriptor
            // yet.
            Map<String, ?> stored = null;
            for (String resource : new String[] { "input-parameters", "edit-parameters", "view" }) {
                Map<String, ?> params = factory.getVelocityParams(resource, stored == null ? null : descriptor(stored));
                String out = InheritAndPropagateFactoriesTest.render(location(module, resource), params);
                Set<String> names = new HashSet<String>();
                Map<String, Object> form = new HashMap<String, Object>();
                // Every field found is submitted with the value "1"; a name that appears twice
                // counts once.
                for (Matcher m = name.matcher(out); m.find(); form.put(m.group(1), new String[] { "1" })) {
                    names.add(m.group(1));
                }
                // Only the input form is turned into args; the edit and view passes reuse that
                // result.
                if (resource.equals("input-parameters")) {
                    stored = factory.getDescriptorParams(form);
                }
                // The view is rendered, so a template error still fails the test, but its names
                // are not compared.
                if (!resource.equals("view")) {
                    Set<String> storedNames = new HashSet<String>();
                    for (Map.Entry<String, ?> e : stored.entrySet()) {
                        // Keys stored with a null value are left out, so only non-null args must
                        // have a matching form field.
                        if (e.getValue() != null) {
                            storedNames.add(e.getKey());
                        }
                    }
                    assertEquals(module.attributeValue("key") + " " + resource, storedNames, names);
                }
            }
        }
    }

    /**
     * Returns the location of the module's resource with the given name, or null when the module
     * declares no such resource.
     */
    private static String location(Element module, String resource) {
        for (Object r : module.elements("resource")) {
            if (resource.equals(((Element) r).attributeValue("name"))) {
                return ((Element) r).attributeValue("location");
            }
        }
        return null;
    }

    @Test
    public void activityStoresValidDurationsAndViewsTheSetOnes() {
        WorkflowPluginFactory factory = factory("activity-condition");
        // "2d" is a valid duration and is kept, while "soon" is not and is stored as "";
        // onWorklog, which is not in the form, is also stored as "".
        Map<String, ?> stored = factory.getDescriptorParams(form("onEdit", "2d", "onComment", "soon"));
        assertEquals("2d", stored.get("onEdit"));
        assertEquals("", stored.get("onComment"));
        assertEquals("", stored.get("onWorklog"));
        // Four keys are stored, so one activity key that this form does not name is still stored.
        assertEquals(4, stored.size());
        Map<String, ?> view = factory.getVelocityParams("view", descriptor(stored));
        // The view lists only the one non-empty duration, while the edit form gets all four.
        assertEquals(1, ((Map<?, ?>) view.get("activityConditions")).size());
        assertEquals(4, ((Map<?, ?>) factory.getVelocityParams("edit-parameters", descriptor(stored)).get("activityConditions")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void blockingOnLinkedIssuesJoinsSelectionsAndViewsThemByDirection() {
        WorkflowPluginFactory factory = factory("blocking-linked-issues-status-condition");
        Map<String, ?> input = factory.getVelocityParams("input-parameters", null);
        // Blocks plus the sub-task style link type.
        assertEquals(2, ((Collection<?>) input.get("outwardLinkTypes")).size());
        Map<String, ?> stored = factory.getDescriptorParams(form("selectedStatuses", "1 6", "outwardLinkTypesSelected", "1"));
        // The multi-select values {"1", "6"} are joined with a comma.
        assertEquals("1,6", stored.get("selectedStatuses"));
        // A selection that is not submitted is stored as null.
        assertEquals(null, stored.get("inwardLinkTypesSelected"));
        Map<String, ?> view = factory.getVelocityParams("view", descriptor(stored));
        List<Status> statuses = (List<Status>) view.get("selectedStatuses");
        assertEquals("sorted by sequence", Arrays.asList("6", "1"), Arrays.asList(statuses.get(0).getId(), statuses.get(1).getId()));
        // The stored id "1" is resolved through getIssueLinkType and named by its outward name.
        IssueLinkTypeItem item = ((List<IssueLinkTypeItem>) view.get("outwardLinkTypesSelected")).get(0);
        assertEquals("blocks", item.getName());
        // A null stored selection reads back as an empty collection, not null.
        assertTrue(((Collection<?>) view.get("inwardLinkTypesSelected")).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void patternOffersTextFieldsAndEditShowsTheStoredFlags() {
        WorkflowPluginFactory factory = factory("pattern-condition");
        Map<String, String> fields = (Map<String, String>) factory.getVelocityParams("input-parameters", null).get("fields");
        assertEquals(new HashSet<String>(Arrays.asList("summary", "customfield_1")), fields.keySet());
        // No customFieldId is submitted, yet the key is still stored.
        Map<String, ?> stored = factory.getDescriptorParams(form("fieldId", "summary", "regExpPattern", "A.*", "negate", "true"));
        assertTrue(stored.containsKey("customFieldId"));
        Map<String, ?> edit = factory.getVelocityParams("edit-parameters", descriptor(stored));
        // The stored string "true" comes back as Boolean.TRUE, and passedIfNull, which was never
        // submitted, comes back as Boolean.FALSE.
        assertEquals(Boolean.TRUE, edit.get("negate"));
        assertEquals(Boolean.FALSE, edit.get("passedIfNull"));
        assertEquals("A.*", edit.get("regExpPattern"));
    }
}
