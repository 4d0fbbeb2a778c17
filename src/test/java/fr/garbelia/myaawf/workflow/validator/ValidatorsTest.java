/*
 * Drives the plug-in's workflow validators and their factories against Mockito mocks of the host's
 * managers and of one issue. setUp registers the mocked managers in ComponentAccessor, loads the
 * plug-in and wires a mock issue whose pending edits come from the shared modified map. Each test
 * shapes the issue by filling that map and stubbing stored values, then calls errors, which runs a
 * validator as the host does and returns the blocking InvalidInputException instead of throwing
 * it. The factory tests build a descriptor through saved from a form of String arrays, then check
 * the saved args and the rendered edit and view templates.
 */
package fr.garbelia.myaawf.workflow.validator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.atlassian.jira.project.version.Version;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.workflow.factory.InheritAndPropagateFactoriesTest;

/**
 * The validators as the host runs them: validate(transientVars, args, ps), an InvalidInputException blocking;
 * their factories: what they hand the templates, and the args they save from the submitted form.
 */
public class ValidatorsTest {

    private CustomFieldManager customFieldManager;
    private ConstantsManager constantsManager;
    private PluginDescriptorLoader loader;
    private MutableIssue issue;
    /**
     * Pending edits by field id, handed out live by issue.getModifiedFields(), so a put or clear
     * between validate calls changes what the next call sees.
     */
    private Map<String, ModifiedValue> modified;
    /**
     * Raw map because the host's validate signature takes one; it holds the issue under "issue"
     * and, in one test, the transition comment under "comment".
     */
    private Map transientVars;
    private Resolution fixed;
    private Resolution duplicate;
    /**
     * Number field used as the Fibonacci target and as the only number field the factories are
     * expected to offer.
     */
    private CustomField points;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        customFieldManager = mock(CustomFieldManager.class);
        constantsManager = mock(ConstantsManager.class);
        // Registered after the host services, so these mocks replace any component stored earlier
        // under the same two types.
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(ConstantsManager.class, constantsManager);
        loader = PluginTestSupport.loadLicensedPlugin();
        issue = mock(MutableIssue.class);
        modified = new HashMap<String, ModifiedValue>();
        when(issue.getModifiedFields()).thenReturn(modified);
        transientVars = new HashMap();
        transientVars.put("issue", issue);
        fixed = resolution("1", "Fixed");
        duplicate = resolution("2", "Duplicate");
        when(constantsManager.getResolutions()).thenReturn(asList(fixed, duplicate));
        // Only id "1" is stubbed for lookup; any other id, such as the "3" in the resolution
        // comment test, gets null from the mock.
        when(constantsManager.getResolution("1")).thenReturn(fixed);
        points = field("cf_points", "Points");
        CustomField text = field("cf_text", "Text");
        // Text keeps a plain mocked type rather than NumberCFType, which keeps it out of the
        // number fields the Fibonacci factory lists.
        when(text.getCustomFieldType()).thenReturn(mock(CustomFieldType.class));
        when(customFieldManager.getCustomFieldObjects()).thenReturn(asList(points, text));
        // Only cf_points resolves by id here; tests stub their own extra fields, and any other id
        // resolves to null.
        when(customFieldManager.getCustomFieldObject("cf_points")).thenReturn(points);
    }

    static Resolution resolution(String id, String name) {
        Resolution resolution = mock(Resolution.class);
        when(resolution.getId()).thenReturn(id);
        when(resolution.getName()).thenReturn(name);
        // Any locale argument gets the plain name back, so messages and templates show "Fixed" or
        // "Duplicate".
        when(resolution.getNameTranslation(any())).thenReturn(name);
        return resolution;
    }

    static CustomField field(String id, String name) {
        CustomField field = mock(CustomField.class);
        when(field.getId()).thenReturn(id);
        when(field.getName()).thenReturn(name);
        // Every field built here defaults to a number type, so it counts as a number field unless
        // a test overrides the type.
        when(field.getCustomFieldType()).thenReturn(new NumberCFType());
        return field;
    }

    /**
     * Builds args from key, value pairs; values stay plain Strings as in a saved descriptor,
     * unlike the String arrays of a submitted form, and an odd count of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map args(String... keysAndValues) {
        Map args = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    private Validator validator(String moduleKey) {
        return (Validator) loader.createModule(moduleKey, "validator-class");
    }

    /** The errors the validator blocks the transition with; null when it lets it pass. */
    private InvalidInputException errors(Validator validator, Map args) throws WorkflowException {
        try {
            validator.validate(transientVars, args, null);
            return null;
        } catch (InvalidInputException e) {
            return e;
        }
    }

    /**
     * Mocks with nothing stubbed; the tests vary only how many there are.
     */
    private static List<Version> versions(int count) {
        List<Version> versions = new ArrayList<Version>();
        for (int i = 0; i < count; i++) {
            versions.add(mock(Version.class));
        }
        return versions;
    }

    @Test
    public void versionSelectionCountsThePendingVersionsElseTheStoredOnes() throws Exception {
        // Limit 2: the two pending fix versions win over the three stored ones, so the first call
        // passes; three pending ones then exceed it.
        Map args = args("selectedCount", "2");
        when(issue.getFixVersions()).thenReturn((Collection) versions(3));
        modified.put("fixVersions", new ModifiedValue(null, versions(2)));
        assertNull(errors(validator("fix-version-selection-validator"), args));

        modified.put("fixVersions", new ModifiedValue(null, versions(3)));
        InvalidInputException errors = errors(validator("fix-version-selection-validator"), args);
        assertEquals("Too many versions are selected for this transition.", errors.getErrors().get("fixVersions"));

        // Nothing is pending for affected versions, so the stored list counts, and the error comes
        // under the key "versions".
        when(issue.getAffectedVersions()).thenReturn((Collection) versions(2));
        assertNull(errors(validator("affected-version-selection-validator"), args));
        when(issue.getAffectedVersions()).thenReturn((Collection) versions(3));
        assertTrue(errors(validator("affected-version-selection-validator"), args).getErrors().containsKey("versions"));

        // An unparsable count must fail with a plain WorkflowException; the InvalidInputException
        // catch comes first because it is a subclass, and the AssertionError from fail passes
        // through both catches.
        try {
            validator("affected-version-selection-validator").validate(transientVars, args("selectedCount", "two"), null);
            fail("a count that is not a number");
        } catch (InvalidInputException e) {
            fail("not an input error: " + e);
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void resolutionCommentIsRequiredForTheSelectedResolutionsOnly() throws Exception {
        // Id 3 matches no resolution, so only a pending Fixed requires a comment.
        Map args = args("resolutionsSelected", "1,3");
        modified.put("resolution", new ModifiedValue(null, fixed));
        InvalidInputException errors = errors(validator("resolution-comment-validator"), args);
        assertEquals(asList("A comment is required for the resolution Fixed."), errors.getGenericErrors());

        // A comment in the transient vars satisfies the rule.
        transientVars.put("comment", "Done.");
        assertNull(errors(validator("resolution-comment-validator"), args));

        transientVars.remove("comment");
        // Duplicate is not listed, and with nothing pending the mock's stored resolution is null,
        // so both calls pass.
        modified.put("resolution", new ModifiedValue(null, duplicate));
        assertNull(errors(validator("resolution-comment-validator"), args));
        modified.clear();
        assertNull(errors(validator("resolution-comment-validator"), args));
    }

    @Test
    public void fibonacciNumberIsRequiredUpToTheMaximumAndTheMessagesListTheAllowedValues() throws Exception {
        // Max 10 gives the allowed list 1,2,3,5,8, with 1 listed once and a trailing comma; 13
        // exceeds it, 4 is in range but not Fibonacci, and null is unset, each with its own
        // message.
        Map args = args("resolutionsSelected", "1", "customFieldSelected", "cf_points", "fibonacciMaxValue", "10");
        modified.put("resolution", new ModifiedValue(null, fixed));

        when(issue.getCustomFieldValue(points)).thenReturn(8.0);
        assertNull(errors(validator("fibonacci-on-resolution-validator"), args));

        when(issue.getCustomFieldValue(points)).thenReturn(13.0);
        assertEquals(asList("The field Points must not exceed 10; allowed values: 1,2,3,5,8,"),
                errors(validator("fibonacci-on-resolution-validator"), args).getGenericErrors());

        when(issue.getCustomFieldValue(points)).thenReturn(4.0);
        assertEquals(asList("The field Points must hold a Fibonacci number for the resolutions Fixed,; allowed values: 1,2,3,5,8,"),
                errors(validator("fibonacci-on-resolution-validator"), args).getGenericErrors());

        when(issue.getCustomFieldValue(points)).thenReturn(null);
        assertEquals(asList("The field Points must be set to one of: 1,2,3,5,8,"),
                errors(validator("fibonacci-on-resolution-validator"), args).getGenericErrors());

        // Duplicate is not selected, so any value passes, as does having no resolution while the
        // stored one is null.
        modified.put("resolution", new ModifiedValue(null, duplicate));
        assertNull(errors(validator("fibonacci-on-resolution-validator"), args));
        modified.clear();
        assertNull(errors(validator("fibonacci-on-resolution-validator"), args));
        // With no pending resolution the stored one is checked, so a stored Fixed with Points
        // still unset fails again.
        when(issue.getResolutionObject()).thenReturn(fixed);
        assertEquals(asList("The field Points must be set to one of: 1,2,3,5,8,"),
                errors(validator("fibonacci-on-resolution-validator"), args).getGenericErrors());
    }

    @Test
    public void mathRequiresTheLeftFieldToBeTheSumAndFallsBackOnFieldNames() throws Exception {
        CustomField total = field("cf_total", "Total");
        CustomField first = field("cf_a", "A");
        CustomField second = field("cf_b", "B");
        when(customFieldManager.getCustomFieldObject("cf_total")).thenReturn(total);
        when(customFieldManager.getCustomFieldObject("cf_a")).thenReturn(first);
        // B resolves only by name, matching the customFieldName_right_2 arg; A and Total resolve
        // by id.
        when(customFieldManager.getCustomFieldObjectByName("B")).thenReturn(second);
        when(issue.getCustomFieldValue(first)).thenReturn(2.0);
        when(issue.getCustomFieldValue(second)).thenReturn(3.0);
        // Left must equal right_1 plus right_2: 5 = 2 + 3 passes.
        Map args = args("customFieldId_left", "cf_total", "customFieldId_right_1", "cf_a", "customFieldName_right_2", "B");

        when(issue.getCustomFieldValue(total)).thenReturn(5.0);
        assertNull(errors(validator("math-validator"), args));

        // A Total of 6 and a null Total both fail, with the message keyed by the left field's id.
        for (Double value : new Double[] { 6.0, null }) {
            when(issue.getCustomFieldValue(total)).thenReturn(value);
            assertEquals("This field must equal the sum of the two other fields.",
                    errors(validator("math-validator"), args).getErrors().get("cf_total"));
        }

        // Without a second right field no error is raised, here with Total still stubbed null by
        // the loop's last pass.
        args.remove("customFieldName_right_2");
        assertNull(errors(validator("math-validator"), args));
    }

    @Test
    public void dateFieldMustHoldAStoredOrAPendingValue() throws Exception {
        CustomField due = field("cf_due", "Due");
        when(customFieldManager.getCustomFieldObjectByName("Due")).thenReturn(due);
        Map args = args("customField.name", "Due");
        // The field is found by its name, but the error is keyed by its id.
        assertEquals("The date must be set.", errors(PluginDescriptorLoader.create(CustomFieldDateValidator.class), args).getErrors().get("cf_due"));

        // A pending value under the field id satisfies the check with nothing stored.
        modified.put("cf_due", new ModifiedValue(null, new Timestamp(0)));
        assertNull(errors(PluginDescriptorLoader.create(CustomFieldDateValidator.class), args));
        modified.clear();

        // A stored value alone also satisfies it once the pending map is empty.
        when(issue.getCustomFieldValue(due)).thenReturn(new Timestamp(0));
        assertNull(errors(PluginDescriptorLoader.create(CustomFieldDateValidator.class), args));
    }

    @Test
    public void combinedRunsEachListedValidatorAndReportsAllErrorsTogether() throws Exception {
        CustomField due = field("cf_due", "Due");
        when(customFieldManager.getCustomFieldObjectByName("Due")).thenReturn(due);
        modified.put("resolution", new ModifiedValue(null, fixed));
        // One args map feeds every listed validator: the date validator reads customField.name and
        // the comment one reads resolutionsSelected.
        Map args = args("customField.name", "Due", "resolutionsSelected", "1", "validators",
                ExtendedCustomFieldDateValidator.class.getName() + ",no.such.Validator," + ResolutionCommentValidator.class.getName());

        InvalidInputException errors = errors(PluginDescriptorLoader.create(CombinedValidator.class), args);
        assertEquals("The date must be set.", errors.getErrors().get("cf_due"));
        // An unloadable class name is reported as a generic error, ahead of the comment rule's
        // message, in the order the names are listed, while the date error stays keyed by field
        // id.
        assertEquals(asList("no.such.Validator", "A comment is required for the resolution Fixed."), errors.getGenericErrors());
    }

    /** The descriptor the host makes from the form the factory's template submits. */
    private static ValidatorDescriptor saved(WorkflowPluginFactory factory, Map form) {
        // The host's own descriptor factory; the factory's params are copied in as the saved args.
        ValidatorDescriptor descriptor = DescriptorFactory.getFactory().createValidatorDescriptor();
        descriptor.getArgs().putAll(factory.getDescriptorParams(form));
        return descriptor;
    }

    /** The module's template of that name, rendered with what its factory hands out. */
    private String render(String moduleKey, String resourceName, ValidatorDescriptor descriptor) throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule(moduleKey);
        String location = null;
        // When several resources share the name, the last one's location is used; with none,
        // location stays null.
        for (Object resource : loader.getModule(moduleKey).elements("resource")) {
            if (resourceName.equals(((Element) resource).attributeValue("name"))) {
                location = ((Element) resource).attributeValue("location");
            }
        }
        // Runs of whitespace collapse to one space, so assertions can match markup the template
        // spreads over several lines.
        return InheritAndPropagateFactoriesTest.render(location, factory.getVelocityParams(resourceName, descriptor)).replaceAll("\\s+", " ");
    }

    @Test
    public void resolutionFactorySavesTheSelectedResolutionsAndShowsThemBack() throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("resolution-comment-validator");
        // The form holds String arrays, as a submitted request does; the saved arg is the plain
        // string "1".
        ValidatorDescriptor descriptor = saved(factory, Collections.singletonMap("resolutionsSelected", new String[] { "1" }));
        assertEquals("1", descriptor.getArgs().get("resolutionsSelected"));

        String edit = render("resolution-comment-validator", "edit-parameters", descriptor);
        // The saved id comes back as the selected option, among all resolutions in the manager's
        // order.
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
        // An unrelated form key is dropped, leaving exactly the three validator args.
        form.put("other", new String[] { "x" });
        ValidatorDescriptor descriptor = saved(factory, form);
        assertEquals(3, descriptor.getArgs().size());
        // Only number-typed fields are offered, as an id to name map, so Text is absent;
        // input-parameters needs no descriptor.
        assertEquals(Collections.singletonMap("cf_points", "Points"), factory.getVelocityParams("input-parameters", null).get("customFields"));

        String edit = render("fibonacci-on-resolution-validator", "edit-parameters", descriptor);
        assertTrue(edit, edit.contains("<option value=\"cf_points\" selected=\"selected\">Points</option>"));
        assertTrue(edit, edit.contains("<option value=\"13\" selected=\"selected\">13</option>"));
        assertTrue(render("fibonacci-on-resolution-validator", "view", descriptor).contains("<b>Points</b> must hold a Fibonacci number no greater than <b>13</b>"));
        // Both the id -1 and an id the manager does not resolve show "Not defined" as the field
        // name.
        for (String gone : new String[] { "-1", "cf_deleted" }) {
            descriptor.getArgs().put("customFieldSelected", gone);
            assertEquals("Not defined", factory.getVelocityParams("view", descriptor).get("customFieldName"));
        }
    }

    @Test
    public void versionFactorySavesTheCountAndShowsMinusOneForAnUnreadableOne() throws Exception {
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("fix-version-selection-validator");
        ValidatorDescriptor descriptor = saved(factory, Collections.singletonMap("selectedCount", new String[] { "3" }));
        assertTrue(render("fix-version-selection-validator", "edit-parameters", descriptor).contains("name=\"selectedCount\" value=\"3\""));
        // The affected-version view renders from the fix-version factory's descriptor, since both
        // read the same selectedCount arg.
        assertTrue(render("affected-version-selection-validator", "view", descriptor).contains("<b>3</b> versions"));
        descriptor.getArgs().put("selectedCount", "three");
        // An unparsable stored count reaches the view as the integer -1.
        assertEquals(-1, factory.getVelocityParams("view", descriptor).get("selectedCount"));
    }

    @Test
    public void mathFactorySavesTheThreeFieldsAndShowsTheirNames() throws Exception {
        CustomField total = field("cf_total", "Total");
        when(customFieldManager.getCustomFieldObject("cf_total")).thenReturn(total);
        WorkflowPluginFactory factory = (WorkflowPluginFactory) loader.createModule("math-validator");
        Map form = new HashMap();
        form.put("customFieldId_left", new String[] { "cf_total" });
        form.put("customFieldId_right_1", new String[] { "cf_points" });
        // Both right fields may name the same field.
        form.put("customFieldId_right_2", new String[] { "cf_points" });
        ValidatorDescriptor descriptor = saved(factory, form);

        // Ids are shown as field names; the trailing space is what the whitespace collapse leaves
        // at the end of the template.
        assertEquals("<b>Total</b> must equal <b>Points</b> + <b>Points</b>. ", render("math-validator", "view", descriptor));
        String edit = render("math-validator", "edit-parameters", descriptor);
        assertTrue(edit, edit.contains("<select name=\"customFieldId_right_2\"> <option value=\"cf_points\" selected=\"selected\">Points</option>"));
        descriptor.getArgs().put("customFieldId_right_1", "cf_deleted");
        // An id the manager does not resolve is shown as the raw id.
        assertEquals("<b>Total</b> must equal <b>cf_deleted</b> + <b>Points</b>. ", render("math-validator", "view", descriptor));
    }
}
