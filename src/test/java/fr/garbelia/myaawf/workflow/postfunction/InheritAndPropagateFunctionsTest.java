/*
 * Runs the inherit and propagate post-functions the way the workflow does: each function class is
 * created from the licensed plugin, and execute is called with the issue in the transient
 * variables. The host managers are Mockito mocks registered in the component accessor. Issues are
 * mocks backed by a real generic value map, so a copy can be checked by verifying setters or by
 * reading the map. Inherit tests copy values from a parent into a sub-task. Propagate tests push
 * versions down to sub-tasks, or push selected fields across links of chosen types, and verify
 * store, reindex and event calls for each target.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.ofbiz.core.entity.GenericValue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexManager;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

/** The inherit and propagate post-functions, created through the loader behind the licence check. */
public class InheritAndPropagateFunctionsTest {

    /**
     * Created per test instance and registered in setUp, so each test verifies only its own calls.
     */
    private final CustomFieldManager customFieldManager = mock(CustomFieldManager.class);
    private final FieldManager fieldManager = mock(FieldManager.class);
    private final IssueManager issueManager = mock(IssueManager.class);
    private final IssueLinkManager issueLinkManager = mock(IssueLinkManager.class);
    private final IssueLinkTypeManager issueLinkTypeManager = mock(IssueLinkTypeManager.class);
    private final FieldVisibilityManager visibility = mock(FieldVisibilityManager.class);
    /**
     * Every propagating test counts reIndex calls on this mock for each target.
     */
    private final IssueIndexManager indexing = mock(IssueIndexManager.class);
    private PluginDescriptorLoader loader;

    @Before
    public void setUp() throws Exception {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(FieldManager.class, fieldManager);
        ComponentAccessor.register(IssueManager.class, issueManager);
        ComponentAccessor.register(IssueLinkManager.class, issueLinkManager);
        ComponentAccessor.register(IssueLinkTypeManager.class, issueLinkTypeManager);
        ComponentAccessor.register(FieldVisibilityManager.class, visibility);
        ComponentAccessor.register(IssueIndexManager.class, indexing);
        loader = PluginTestSupport.loadLicensedPlugin();
        // Reflection sets the private static field named instance to null, so nothing stored there
        // by an earlier test carries over to this test's mocks.
        Field instance = WorkflowFunctionsHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Puts the issue under issue and, only when given, the original issue under
     * originalissueobject. The function is created anew on every call and run with no property
     * set.
     */
    private void execute(String key, MutableIssue issue, Map args, Issue original) throws WorkflowException {
        Map transientVars = new HashMap();
        transientVars.put("issue", issue);
        if (original != null) {
            transientVars.put("originalissueobject", original);
        }
        ((FunctionProvider) loader.createModule(key, "function-class")).execute(transientVars, args, null);
    }

    /**
     * Mocks a created issue with key K-<id> and a real generic value over an empty map. The issue
     * manager returns it by id, so a function that loads a linked issue or a sub-task by id gets
     * this same mock.
     */
    private MutableIssue issue(long id) {
        MutableIssue issue = mock(MutableIssue.class);
        when(issue.getId()).thenReturn(id);
        when(issue.getKey()).thenReturn("K-" + id);
        when(issue.isCreated()).thenReturn(true);
        when(issue.getGenericValue()).thenReturn(new GenericValue("Issue", new HashMap()));
        when(issueManager.getIssueObject(id)).thenReturn(issue);
        return issue;
    }

    /**
     * The publisher registered by the host services; the tests call verify on it, so it is a mock.
     */
    private static EventPublisher events() {
        return ComponentAccessor.getComponent(EventPublisher.class);
    }

    /**
     * A custom field the manager finds by its id; ids never passed here resolve to null.
     */
    private CustomField customField(String id) {
        CustomField field = mock(CustomField.class);
        when(customFieldManager.getCustomFieldObject(id)).thenReturn(field);
        return field;
    }

    @Test
    public void subTaskInheritsPriorityComponentsAndVersionsAndStoresThem() throws Exception {
        MutableIssue subTask = issue(2);
        Issue parent = mock(Issue.class);
        when(subTask.getParentObject()).thenReturn(parent);
        Priority priority = mock(Priority.class);
        Collection<ProjectComponent> components = Arrays.asList(mock(ProjectComponent.class));
        Collection<Version> affected = Arrays.asList(mock(Version.class));
        Collection<Version> fix = Arrays.asList(mock(Version.class));
        when(parent.getPriority()).thenReturn(priority);
        when(parent.getComponents()).thenReturn(components);
        when(parent.getAffectedVersions()).thenReturn(affected);
        when(parent.getFixVersions()).thenReturn(fix);
        // Each of the four functions copies one value from the parent and stores the sub-task,
        // hence four stores in total.
        for (String key : new String[] { "inherit-priority-function", "inherit-components-function",
                "inherit-affected-versions-function", "inherit-fix-versions-function" }) {
            execute(key, subTask, new HashMap(), null);
        }
        verify(subTask).setPriority(priority);
        verify(subTask).setComponent(components);
        verify(subTask).setAffectedVersions(affected);
        verify(subTask).setFixVersions(fix);
        verify(subTask, times(4)).store();
    }

    @Test
    public void modifiedFieldsAreStoredWithHistoryOnlyWhenTheTransitionCarriesTheOriginalIssue() throws Exception {
        // With the original issue in the transient variables the test expects two stores and no
        // reset of modified fields.
        MutableIssue withHistory = issue(2);
        when(withHistory.getParentObject()).thenReturn(mock(Issue.class));
        execute("inherit-fix-versions-function", withHistory, new HashMap(), mock(Issue.class));
        verify(withHistory, times(2)).store();
        verify(withHistory, never()).resetModifiedFields();

        MutableIssue withoutHistory = issue(3);
        when(withoutHistory.getParentObject()).thenReturn(mock(Issue.class));
        // Without the original issue, each modified field is written through its orderable field's
        // createValue with the new value, here an empty list. Modified fields are then reset and
        // the issue is stored once.
        ModifiedValue change = new ModifiedValue(null, Collections.emptyList());
        when(withoutHistory.getModifiedFields()).thenReturn(Collections.singletonMap("fixVersions", change));
        OrderableField fixVersions = mock(OrderableField.class);
        when(fieldManager.isOrderableField("fixVersions")).thenReturn(true);
        when(fieldManager.getOrderableField("fixVersions")).thenReturn(fixVersions);
        execute("inherit-fix-versions-function", withoutHistory, new HashMap(), null);
        verify(fixVersions).createValue(withoutHistory, Collections.emptyList());
        verify(withoutHistory).resetModifiedFields();
        verify(withoutHistory, times(1)).store();
    }

    @Test
    public void onlyTheParentsNonNullValuesOfKnownCustomFieldsAreInherited() throws Exception {
        MutableIssue subTask = issue(2);
        Issue parent = mock(Issue.class);
        when(subTask.getParentObject()).thenReturn(parent);
        CustomField valued = customField("customfield_1");
        CustomField empty = customField("customfield_2");
        // Only customfield_1 has a parent value; customfield_2 gets null from the mock and
        // customfield_9 is unknown to the manager. So one setter call is expected out of the three
        // ids.
        when(parent.getCustomFieldValue(valued)).thenReturn("v");
        execute("inherit-custom-field-function", subTask, Collections.singletonMap("customFieldsSelected", "customfield_1,customfield_2,customfield_9"), null);
        verify(subTask).setCustomFieldValue(valued, "v");
        verify(subTask, times(1)).setCustomFieldValue(any(), any());
    }

    @Test
    public void noParentChangesNothingAndAnIssueNotCreatedIsRefused() throws Exception {
        MutableIssue issue = issue(1);
        // getParentObject is not stubbed and returns null, so neither function sets or stores
        // anything.
        execute("inherit-custom-field-function", issue, Collections.singletonMap("customFieldsSelected", "customfield_1"), null);
        execute("inherit-priority-function", issue, new HashMap(), null);
        verify(issue, never()).setPriority(any());
        verify(issue, never()).store();

        // An issue not yet created must be refused with a WorkflowException.
        when(issue.isCreated()).thenReturn(false);
        try {
            execute("inherit-priority-function", issue, new HashMap(), null);
            fail("an issue not created yet is refused");
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void versionsArePropagatedToEachSubTaskStoredAndReindexed() throws Exception {
        MutableIssue issue = issue(1);
        MutableIssue first = issue(2);
        MutableIssue second = issue(3);
        // Each propagate function stores and reindexes every sub-task once, so the two runs give
        // two stores and two reindexes per sub-task.
        when(issue.getSubTaskObjects()).thenReturn(Arrays.<Issue> asList(first, second));
        Collection<Version> versions = Arrays.asList(mock(Version.class));
        when(issue.getFixVersions()).thenReturn(versions);
        when(issue.getAffectedVersions()).thenReturn(versions);
        execute("propagate-fix-version-function", issue, new HashMap(), null);
        execute("propagate-affected-version-function", issue, new HashMap(), null);
        for (MutableIssue subTask : new MutableIssue[] { first, second }) {
            verify(subTask).setFixVersions(versions);
            verify(subTask).setAffectedVersions(versions);
            verify(subTask, times(2)).store();
            verify(indexing, times(2)).reIndex(subTask);
        }
    }

    @Test
    public void aFailingReindexFailsTheTransition() throws Exception {
        MutableIssue issue = issue(1);
        MutableIssue subTask = issue(2);
        when(issue.getSubTaskObjects()).thenReturn(Arrays.<Issue> asList(subTask));
        // The IndexException thrown for the sub-task must come out of execute as a
        // WorkflowException.
        doThrow(new IndexException("down")).when(indexing).reIndex(subTask);
        try {
            execute("propagate-fix-version-function", issue, new HashMap(), null);
            fail("the index failure reaches the workflow");
        } catch (WorkflowException expected) {
        }
    }

    /**
     * Stubs a link type the manager finds by id; ids not stubbed, like 12 below, resolve to null.
     */
    private IssueLinkType linkType(long id) {
        IssueLinkType type = mock(IssueLinkType.class);
        when(type.getId()).thenReturn(id);
        when(issueLinkTypeManager.getIssueLinkType(id)).thenReturn(type);
        return type;
    }

    /**
     * A link of the given type id from source to destination.
     */
    private IssueLink link(long typeId, Issue source, Issue destination) {
        IssueLink link = mock(IssueLink.class);
        when(link.getLinkTypeId()).thenReturn(typeId);
        when(link.getSourceObject()).thenReturn(source);
        when(link.getDestinationObject()).thenReturn(destination);
        return link;
    }

    /**
     * A system field the field manager finds by id; the qualified name keeps it apart from
     * java.lang.reflect.Field imported above.
     */
    private com.atlassian.jira.issue.fields.Field field(String id) {
        com.atlassian.jira.issue.fields.Field field = mock(com.atlassian.jira.issue.fields.Field.class);
        when(field.getId()).thenReturn(id);
        when(fieldManager.getField(id)).thenReturn(field);
        return field;
    }

    @Test
    public void selectedFieldsArePropagatedToIssuesLinkedThroughTheSelectedTypesWithAnUpdateEvent() throws Exception {
        // Type 10 is selected outward and 11 inward. The link of type 12 to issue 4 is in the
        // outward list, but its type is not selected.
        linkType(10);
        linkType(11);
        MutableIssue source = issue(1);
        MutableIssue outward = issue(2);
        MutableIssue inward = issue(3);
        MutableIssue otherType = issue(4);
        List<IssueLink> outwardLinks = Arrays.asList(link(10, source, outward), link(12, source, otherType));
        List<IssueLink> inwardLinks = Arrays.asList(link(11, inward, source));
        when(issueLinkManager.getOutwardLinks(1L)).thenReturn(outwardLinks);
        when(issueLinkManager.getInwardLinks(1L)).thenReturn(inwardLinks);
        field("components");
        field("environment");
        CustomField customField = customField("customfield_1");
        Collection<ProjectComponent> components = Arrays.asList(mock(ProjectComponent.class));
        when(source.getComponentObjects()).thenReturn(components);
        // The environment value sits in the source's generic value map; each target's own map is
        // read back to check the copy.
        source.getGenericValue().set("environment", "prod");
        when(source.getCustomFieldValue(customField)).thenReturn("v");

        // Field and custom field ids come comma-separated; eventFired true asks for one publish
        // per target.
        Map args = new HashMap();
        args.put("fieldsSelected", "components,environment");
        args.put("customFieldsSelected", "customfield_1");
        args.put("outwardLinkTypesSelected", "10");
        args.put("inwardLinkTypesSelected", "11");
        args.put("eventFired", "true");
        execute("propagate-field-to-linked-issues-function", source, args, null);

        for (MutableIssue target : new MutableIssue[] { outward, inward }) {
            verify(target).setComponentObjects(components);
            assertTrue("prod".equals(target.getGenericValue().get("environment")));
            verify(target).setCustomFieldValue(customField, "v");
            verify(target).store();
            // Each target must get one publish whose argument equals the array of 2L and that
            // target.
            verify(events()).publish(argThat(e -> Arrays.equals((Object[]) e, new Object[] { 2L, target })));
            verify(indexing).reIndex(target);
        }
        // The unselected type 12 leaves issue 4 untouched and unindexed.
        verify(otherType, never()).setCustomFieldValue(any(), any());
        verify(indexing, never()).reIndex(otherType);
    }

    @Test
    public void hiddenFieldsAreSkippedAndRecursionStopsAtAnIssueMetTwiceWithoutEvent() throws Exception {
        linkType(10);
        MutableIssue source = issue(1);
        MutableIssue linked = issue(2);
        MutableIssue next = issue(3);
        // Links run from 1 to 2, from 2 to 3 and from 3 back to 2, so recursion meets issue 2 a
        // second time.
        List<IssueLink> fromSource = Arrays.asList(link(10, source, linked));
        List<IssueLink> fromLinked = Arrays.asList(link(10, linked, next));
        List<IssueLink> fromNext = Arrays.asList(link(10, next, linked));
        when(issueLinkManager.getOutwardLinks(1L)).thenReturn(fromSource);
        when(issueLinkManager.getOutwardLinks(2L)).thenReturn(fromLinked);
        when(issueLinkManager.getOutwardLinks(3L)).thenReturn(fromNext);
        CustomField shown = customField("customfield_1");
        CustomField hidden = customField("customfield_2");
        // Every field is visible except customfield_2 on issue 3, so that value is skipped only
        // there.
        when(visibility.isFieldHidden(anyString(), any())).thenReturn(false);
        when(visibility.isFieldHidden("customfield_2", next)).thenReturn(true);
        when(source.getCustomFieldValue(any())).thenReturn("v");
        when(linked.getCustomFieldValue(any())).thenReturn("v");

        Map args = new HashMap();
        args.put("customFieldsSelected", "customfield_1,customfield_2");
        args.put("linkTypesSelected", "10");
        // linkTypesSelected with recursive true follows outward links again from each issue
        // reached. With no eventFired arg, nothing is published.
        args.put("recursive", "true");
        execute("propagate-field-to-linked-issues-function", source, args, null);

        verify(linked).setCustomFieldValue(shown, "v");
        verify(linked).setCustomFieldValue(hidden, "v");
        verify(next).setCustomFieldValue(shown, "v");
        verify(next, never()).setCustomFieldValue(hidden, "v");
        // One reindex each shows issue 2 is not processed again when it is reached from issue 3.
        verify(indexing, times(1)).reIndex(linked);
        verify(indexing, times(1)).reIndex(next);
        verify(events(), never()).publish(any());
    }

    @Test
    public void recursionEndsOverACycleOfIssuesFirstReachedThroughAnotherLinkType() throws Exception {
        linkType(10);
        linkType(11);
        MutableIssue source = issue(1);
        MutableIssue a = issue(2);
        MutableIssue b = issue(3);
        // Source reaches a and b by type 10 and reaches a again by type 11, and a and b link to
        // each other by type 11, forming a cycle.
        List<IssueLink> fromSource = Arrays.asList(link(10, source, a), link(10, source, b), link(11, source, a));
        List<IssueLink> fromA = Arrays.asList(link(11, a, b));
        List<IssueLink> fromB = Arrays.asList(link(11, b, a));
        when(issueLinkManager.getOutwardLinks(1L)).thenReturn(fromSource);
        when(issueLinkManager.getOutwardLinks(2L)).thenReturn(fromA);
        when(issueLinkManager.getOutwardLinks(3L)).thenReturn(fromB);
        Map args = new HashMap();
        args.put("linkTypesSelected", "10,11");
        args.put("recursive", "true");
        execute("propagate-field-to-linked-issues-function", source, args, null);
        // A single reindex each means neither the second link type nor the a-b cycle processes an
        // issue twice.
        verify(indexing, times(1)).reIndex(a);
        verify(indexing, times(1)).reIndex(b);
    }
}
