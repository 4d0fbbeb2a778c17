/*
 * Checks each workflow condition by creating it from the licensed plugin through
 * PluginDescriptorLoader under "<key>-condition" and its "condition-class" element, then calling
 * passesCondition. Calls use the shared transient variables, the shared arguments, and a null
 * property set. Setup registers every host mock under the type it was created for and puts the
 * mocked issue in the variables as "issue". Tests fill variables and arguments and restub mocks
 * between calls, since each call creates a new condition instance. Times are relative to the
 * current clock through ago.
 */
package fr.garbelia.myaawf.workflow.condition;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.atlassian.jira.component.*;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.issue.comments.*;
import com.atlassian.jira.issue.customfields.*;
import com.atlassian.jira.issue.customfields.impl.*;
import com.atlassian.jira.issue.fields.*;
import com.atlassian.jira.issue.link.*;
import com.atlassian.jira.issue.status.*;
import com.atlassian.jira.issue.worklog.*;
import com.atlassian.jira.ofbiz.*;
import com.atlassian.jira.project.*;
import com.atlassian.jira.user.*;
import com.atlassian.jira.user.util.*;
import com.atlassian.jira.workflow.*;
import com.atlassian.plugin.loaders.*;
import com.opensymphony.workflow.*;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.basic.*;
import com.opensymphony.workflow.loader.*;
import com.opensymphony.workflow.spi.*;
import fr.garbelia.myaawf.*;
import java.sql.*;
import java.util.*;
import org.junit.*;
import org.ofbiz.core.entity.*;

/** The workflow conditions, created through the loader as the descriptor joins them, behind a valid licence. */
@SuppressWarnings("unchecked")
public class ConditionsTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * Transient variables and arguments shared by every passes call within one test. JUnit builds
     * a new instance per test, so they start empty each time.
     */
    private final Map<String, Object> vars = new HashMap<String, Object>();
    private final Map<String, String> args = new HashMap<String, String>();
    private final MutableIssue issue = mock(MutableIssue.class);
    private final OfBizDelegator delegator = mock(OfBizDelegator.class);
    private final CommentManager commentManager = mock(CommentManager.class);
    private final IssueLinkManager linkManager = mock(IssueLinkManager.class);
    private final IssueManager issueManager = mock(IssueManager.class);
    private final FieldManager fieldManager = mock(FieldManager.class);
    private final CustomFieldManager customFieldManager = mock(CustomFieldManager.class);
    private final UserManager userManager = mock(UserManager.class);
    private PluginDescriptorLoader loader;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        for (Object host : new Object[] { mock(WorkflowManager.class), delegator, commentManager, mock(WorklogManager.class), linkManager,
                issueManager, fieldManager, customFieldManager, userManager }) {
            // Each mock is registered under its mocked type, read from Mockito's mockingDetails,
            // so adding a host service only means adding it to the array.
            ComponentAccessor.register((Class<Object>) mockingDetails(host).getMockCreationSettings().getTypeToMock(), host);
        }
        loader = PluginTestSupport.loadLicensedPlugin();
        vars.put("issue", issue);
    }

    /**
     * Creates a new condition for every call, so stubs changed between calls are always seen.
     */
    private boolean passes(String key) throws WorkflowException {
        return ((Condition) loader.createModule(key + "-condition", "condition-class")).passesCondition(vars, args, null);
    }

    /**
     * A negative argument gives a future time: ago(-HOUR) is one hour ahead.
     */
    private static Timestamp ago(long millis) {
        return new Timestamp(System.currentTimeMillis() - millis);
    }

    private static ApplicationUser user(String key) {
        ApplicationUser user = mock(ApplicationUser.class);
        when(user.getKey()).thenReturn(key);
        return user;
    }

    /**
     * Current step row holding only a start date.
     */
    private static GenericValue step(long startedAgo) {
        return new GenericValue("OSCurrentStep", Collections.singletonMap("startDate", ago(startedAgo)));
    }

    @Test
    public void activityWithinTheEditDurationAndInactivityItsNegation() throws Exception {
        // Window of "2d": an update 1 h ago is inside it, an update 72 h ago is outside 48 h.
        args.put("onEdit", "2d");
        when(issue.getUpdated()).thenReturn(ago(HOUR));
        assertTrue(passes("activity"));
        assertFalse(passes("inactivity"));
        when(issue.getUpdated()).thenReturn(ago(72 * HOUR));
        assertFalse(passes("activity"));
        assertTrue(passes("inactivity"));
    }

    @Test
    public void activityOnTransitionReadsTheLatestStepFromTheTransitionManager() throws Exception {
        // Window of "1h": the current step, started 10 min ago (HOUR / 6), passes although the
        // history step began 5 h ago, so the latest step counts.
        args.put("onTransition", "1h");
        WorkflowEntry entry = mock(WorkflowEntry.class);
        when(entry.getId()).thenReturn(7L);
        vars.put("entry", entry);
        List<GenericValue> current = new ArrayList<GenericValue>(Arrays.asList(step(HOUR / 6)));
        when(delegator.findByAnd(eq("OSHistoryStep"), anyMap(), anyList())).thenReturn(new ArrayList<GenericValue>(Arrays.asList(step(5 * HOUR))));
        when(delegator.findByAnd(eq("OSCurrentStep"), anyMap())).thenReturn(current);
        assertTrue(passes("activity"));
        // Moving the current step's start to 2 h ago leaves no step inside the hour.
        current.set(0, step(2 * HOUR));
        assertFalse(passes("activity"));
    }

    @Test
    public void activityBranchesUnsetUnparsableCommentAndMissingEntry() throws Exception {
        // With no duration argument at all, the condition fails.
        assertFalse("no duration set: no activity", passes("activity"));
        // The unparsable "soon" makes the condition pass even with the last update 72 h ago.
        args.put("onEdit", "soon");
        when(issue.getUpdated()).thenReturn(ago(72 * HOUR));
        assertTrue("an unparsable duration counts as active", passes("activity"));
        args.clear();
        // A comment updated 1 h ago is inside the "1d" window.
        args.put("onComment", "1d");
        Comment comment = mock(Comment.class);
        when(comment.getUpdated()).thenReturn(ago(HOUR));
        when(commentManager.getComments(issue)).thenReturn(Arrays.asList(comment));
        assertTrue(passes("activity"));
        // With no comments left and no "entry" variable, the transition check throws.
        args.put("onTransition", "1d");
        when(commentManager.getComments(issue)).thenReturn(Collections.<Comment>emptyList());
        try {
            passes("activity");
            fail("no workflow entry");
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void leaderAndReporterAreComparedWithTheCaller() throws Exception {
        // The caller comes from BasicWorkflowContext("alice") through getUserByKey. The reporter
        // is a separate mock with key "alice" and still passes, so users are compared by key.
        ApplicationUser alice = user("alice");
        ApplicationUser bob = user("bob");
        when(userManager.getUserByKey("alice")).thenReturn(alice);
        Project project = mock(Project.class);
        when(issue.getProjectObject()).thenReturn(project);
        vars.put("context", new BasicWorkflowContext("alice"));
        when(project.getProjectLead()).thenReturn(alice);
        ApplicationUser reporter = user("alice");
        when(issue.getReporter()).thenReturn(reporter);
        assertTrue(passes("allow-leader"));
        assertTrue(passes("allow-reporter"));
        when(project.getProjectLead()).thenReturn(bob);
        when(issue.getReporter()).thenReturn(bob);
        assertFalse(passes("allow-leader"));
        assertFalse(passes("allow-reporter"));
    }

    @Test
    public void autoActionOnlyPassesForAnAutoExecuteAction() throws Exception {
        // Action 11 is auto-executed and action 12 is not. Both are global actions of the
        // descriptor placed in "descriptor".
        WorkflowDescriptor workflow = new WorkflowDescriptor();
        ActionDescriptor auto = new ActionDescriptor();
        auto.setId(11);
        auto.setAutoExecute(true);
        ActionDescriptor click = new ActionDescriptor();
        click.setId(12);
        workflow.addGlobalAction(auto);
        workflow.addGlobalAction(click);
        vars.put("descriptor", workflow);
        // Without an "actionId" variable the condition fails.
        assertFalse("no action running", passes("auto-action-only"));
        vars.put("actionId", 11);
        assertTrue(passes("auto-action-only"));
        vars.put("actionId", 12);
        assertFalse(passes("auto-action-only"));
    }

    /**
     * The same linked issue is both source and destination, so the status reads the same in either
     * link direction.
     */
    private IssueLink link(long typeId, String statusId) {
        IssueLink link = mock(IssueLink.class);
        IssueLinkType type = mock(IssueLinkType.class);
        when(type.getId()).thenReturn(typeId);
        when(link.getIssueLinkType()).thenReturn(type);
        Issue other = mock(Issue.class);
        Status status = mock(Status.class);
        when(status.getId()).thenReturn(statusId);
        when(other.getStatusObject()).thenReturn(status);
        when(link.getSourceObject()).thenReturn(other);
        when(link.getDestinationObject()).thenReturn(other);
        return link;
    }

    @Test
    public void blockingOnLinkedIssuesStatusChecksTheSelectedLinkTypesInBothDirections() throws Exception {
        WorkflowEntry entry = mock(WorkflowEntry.class);
        when(entry.getId()).thenReturn(5L);
        vars.put("entry", entry);
        when(issueManager.getIssueObjectByWorkflow(5L)).thenReturn(issue);
        when(issue.getId()).thenReturn(100L);
        // Allowed statuses are 6 and 5. Only inward type 10 and outward type 11 are checked, so
        // the inward link of type 12 in status 1 is ignored.
        args.put("selectedStatuses", "6,5");
        args.put("inwardLinkTypesSelected", "10");
        args.put("outwardLinkTypesSelected", "11");
        List<IssueLink> inward = Arrays.asList(link(10, "6"), link(12, "1"));
        List<IssueLink> outward = new ArrayList<IssueLink>(Arrays.asList(link(11, "5")));
        when(linkManager.getInwardLinks(100L)).thenReturn(inward);
        when(linkManager.getOutwardLinks(100L)).thenReturn(outward);
        assertTrue(passes("blocking-linked-issues-status"));
        // An outward link of type 11 in status 3 makes it fail.
        outward.add(link(11, "3"));
        assertFalse("an outward linked issue outside the statuses", passes("blocking-linked-issues-status"));
        outward.clear();
        // With outward links cleared, an inward type-10 link in status 1 fails too.
        inward = Arrays.asList(link(10, "1"));
        when(linkManager.getInwardLinks(100L)).thenReturn(inward);
        assertFalse("an inward linked issue outside the statuses", passes("blocking-linked-issues-status"));
    }

    @Test
    public void dateReachedComparesTheFieldDateWithNow() throws Exception {
        CustomField dateField = mock(CustomField.class);
        when(customFieldManager.getCustomFieldObject("customfield_10")).thenReturn(dateField);
        args.put("dateFieldId", "customfield_10");
        // A date field with no value fails. A date 1 h past passes, and one 1 h ahead fails.
        assertFalse("no date", passes("date-reached"));
        when(dateField.getValue(issue)).thenReturn(ago(HOUR));
        assertTrue(passes("date-reached"));
        when(dateField.getValue(issue)).thenReturn(ago(-HOUR));
        assertFalse(passes("date-reached"));
    }

    @Test
    public void flagPassesWhenTheNamedVariableIsSet() throws Exception {
        // Fails without the argument, and fails when the named variable "done" is absent. Passes
        // once "done" is set.
        assertFalse("missing flag arg", passes("flag"));
        args.put("flag", "done");
        assertFalse(passes("flag"));
        vars.put("done", "true");
        assertTrue(passes("flag"));
        args.put("flag", "");
        vars.remove("done");
        assertTrue("an empty flag always passes", passes("flag"));
    }

    @Test
    public void assignedReadsTheOriginalIssueFirstAndUnassignedTheIssue() throws Exception {
        when(issue.getAssignee()).thenReturn(mock(ApplicationUser.class));
        assertTrue(passes("is-assigned"));
        assertFalse(passes("is-unassigned"));
        // is-assigned reads the original issue first: this mock has a null assignee, so it fails
        // although the issue itself has one.
        vars.put("originalissueobject", mock(Issue.class));
        assertFalse(passes("is-assigned"));
        // is-unassigned reads the issue, now without an assignee.
        when(issue.getAssignee()).thenReturn(null);
        assertTrue(passes("is-unassigned"));
    }

    @Test
    public void patternMatchesTheWholeValueWithNegateAndPassedIfNull() throws Exception {
        AbstractTextSystemField summary = mock(AbstractTextSystemField.class);
        when(fieldManager.getField("summary")).thenReturn(summary);
        when(summary.getValueFromIssue(issue)).thenReturn("ABC-12");
        args.put("fieldId", "summary");
        // The pattern must match the whole value: "[A-Z]+-\d+" matches "ABC-12", while "ABC" alone
        // does not.
        args.put("regExpPattern", "[A-Z]+-\\d+");
        assertTrue(passes("pattern"));
        args.put("regExpPattern", "ABC");
        assertFalse("a partial match", passes("pattern"));
        // negate turns the partial-match failure into a pass.
        args.put("negate", "true");
        assertTrue(passes("pattern"));
        // A null value fails even with negate set, unless passedIfNull is "true".
        when(summary.getValueFromIssue(issue)).thenReturn(null);
        assertFalse(passes("pattern"));
        args.put("passedIfNull", "true");
        assertTrue(passes("pattern"));
        // Without a field id, an IllegalArgumentException is thrown.
        args.remove("fieldId");
        try {
            passes("pattern");
            fail("no field");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void patternReadsSupportedCustomFieldsAndRejectsOthers() throws Exception {
        CustomField custom = mock(CustomField.class);
        // Custom field id "7" is looked up as "customfield_7".
        when(fieldManager.getField("customfield_7")).thenReturn(custom);
        when(fieldManager.isCustomField(custom)).thenReturn(true);
        when(custom.getValue(issue)).thenReturn("v1");
        // A text custom field type is read. Any other type makes the condition throw
        // WorkflowException.
        when(custom.getCustomFieldType()).thenReturn(mock(TextCFType.class));
        args.put("customFieldId", "7");
        args.put("regExpPattern", "v\\d");
        assertTrue(passes("pattern"));
        when(custom.getCustomFieldType()).thenReturn(mock(CustomFieldType.class));
        try {
            passes("pattern");
            fail("unsupported custom field type");
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void projectAndValidatingIssue() throws Exception {
        Project project = mock(Project.class);
        when(project.getId()).thenReturn(10000L);
        when(issue.getProjectObject()).thenReturn(project);
        // requiredProjectId is compared with the project's id 10000, so "10001" fails.
        args.put("requiredProjectId", "10000");
        assertTrue(passes("project"));
        args.put("requiredProjectId", "10001");
        assertFalse(passes("project"));
        // Fails until "validatingIssue" holds Boolean.TRUE.
        assertFalse(passes("validating-issue"));
        vars.put("validatingIssue", Boolean.TRUE);
        assertTrue(passes("validating-issue"));
    }
}
