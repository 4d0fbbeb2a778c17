package fr.garbelia.myaawf.workflow.condition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.ofbiz.core.entity.GenericValue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.TextCFType;
import com.atlassian.jira.issue.fields.AbstractTextSystemField;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.basic.BasicWorkflowContext;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.spi.WorkflowEntry;

import fr.garbelia.myaawf.PluginTestSupport;

/** The workflow conditions, created through the loader as the descriptor joins them, behind a valid licence. */
public class ConditionsTest {

    private static final long HOUR = 3600000L;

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
        ComponentAccessor.register(WorkflowManager.class, mock(WorkflowManager.class));
        ComponentAccessor.register(OfBizDelegator.class, delegator);
        ComponentAccessor.register(CommentManager.class, commentManager);
        ComponentAccessor.register(WorklogManager.class, mock(WorklogManager.class));
        ComponentAccessor.register(IssueLinkManager.class, linkManager);
        ComponentAccessor.register(IssueManager.class, issueManager);
        ComponentAccessor.register(FieldManager.class, fieldManager);
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(UserManager.class, userManager);
        loader = PluginTestSupport.loadLicensedPlugin();
        vars.put("issue", issue);
    }

    private boolean passes(String key) throws WorkflowException {
        return ((Condition) loader.createModule(key, "condition-class")).passesCondition(vars, args, null);
    }

    private static Timestamp ago(long millis) {
        return new Timestamp(System.currentTimeMillis() - millis);
    }

    private static <T> T named(Class<T> type, String id) {
        T mock = mock(type);
        if (mock instanceof Status) {
            when(((Status) mock).getId()).thenReturn(id);
        } else if (mock instanceof ApplicationUser) {
            when(((ApplicationUser) mock).getKey()).thenReturn(id);
        }
        return mock;
    }

    @Test
    public void activityWithinTheEditDurationAndInactivityItsNegation() throws Exception {
        args.put("onEdit", "2d");
        when(issue.getUpdated()).thenReturn(ago(HOUR));
        assertTrue(passes("activity-condition"));
        assertFalse(passes("inactivity-condition"));
        when(issue.getUpdated()).thenReturn(ago(72 * HOUR));
        assertFalse(passes("activity-condition"));
        assertTrue(passes("inactivity-condition"));
    }

    @Test
    public void activityOnTransitionReadsTheLatestStepFromTheTransitionManager() throws Exception {
        args.put("onTransition", "1h");
        WorkflowEntry entry = mock(WorkflowEntry.class);
        when(entry.getId()).thenReturn(7L);
        vars.put("entry", entry);
        GenericValue old = new GenericValue("OSHistoryStep", Collections.singletonMap("startDate", ago(5 * HOUR)));
        when(delegator.findByAnd(eq("OSHistoryStep"), anyMap(), anyList())).thenReturn(new ArrayList<GenericValue>(Arrays.asList(old)));
        when(delegator.findByAnd(eq("OSCurrentStep"), anyMap())).thenReturn(Arrays.asList(new GenericValue("OSCurrentStep", Collections.singletonMap("startDate", ago(HOUR / 6)))));
        assertTrue(passes("activity-condition"));
        when(delegator.findByAnd(eq("OSCurrentStep"), anyMap())).thenReturn(Arrays.asList(new GenericValue("OSCurrentStep", Collections.singletonMap("startDate", ago(2 * HOUR)))));
        assertFalse(passes("activity-condition"));
    }

    @Test
    public void activityBranchesUnsetUnparsableCommentAndMissingEntry() throws Exception {
        assertFalse("no duration set: no activity", passes("activity-condition"));
        args.put("onEdit", "soon");
        when(issue.getUpdated()).thenReturn(ago(72 * HOUR));
        assertTrue("an unparsable duration counts as active", passes("activity-condition"));
        args.clear();
        args.put("onComment", "1d");
        Comment comment = mock(Comment.class);
        when(comment.getUpdated()).thenReturn(ago(HOUR));
        when(commentManager.getComments(issue)).thenReturn(Arrays.asList(comment));
        assertTrue(passes("activity-condition"));
        args.put("onTransition", "1d");
        when(commentManager.getComments(issue)).thenReturn(Collections.<Comment>emptyList());
        try {
            passes("activity-condition");
            fail("no workflow entry");
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void leaderAndReporterAreComparedWithTheCaller() throws Exception {
        ApplicationUser alice = named(ApplicationUser.class, "alice");
        ApplicationUser bob = named(ApplicationUser.class, "bob");
        when(userManager.getUserByKey("alice")).thenReturn(alice);
        Project project = mock(Project.class);
        when(issue.getProjectObject()).thenReturn(project);
        vars.put("context", new BasicWorkflowContext("alice"));
        when(project.getProjectLead()).thenReturn(alice);
        ApplicationUser reporter = named(ApplicationUser.class, "alice");
        when(issue.getReporter()).thenReturn(reporter);
        assertTrue(passes("allow-leader-condition"));
        assertTrue(passes("allow-reporter-condition"));
        when(project.getProjectLead()).thenReturn(bob);
        when(issue.getReporter()).thenReturn(bob);
        assertFalse(passes("allow-leader-condition"));
        assertFalse(passes("allow-reporter-condition"));
    }

    @Test
    public void autoActionOnlyPassesForAnAutoExecuteAction() throws Exception {
        WorkflowDescriptor workflow = new WorkflowDescriptor();
        ActionDescriptor auto = new ActionDescriptor();
        auto.setId(11);
        auto.setAutoExecute(true);
        ActionDescriptor click = new ActionDescriptor();
        click.setId(12);
        workflow.addGlobalAction(auto);
        workflow.addGlobalAction(click);
        vars.put("descriptor", workflow);
        assertFalse("no action running", passes("auto-action-only-condition"));
        vars.put("actionId", 11);
        assertTrue(passes("auto-action-only-condition"));
        vars.put("actionId", 12);
        assertFalse(passes("auto-action-only-condition"));
    }

    private IssueLink link(long typeId, String statusId) {
        IssueLink link = mock(IssueLink.class);
        IssueLinkType type = mock(IssueLinkType.class);
        when(type.getId()).thenReturn(typeId);
        when(link.getIssueLinkType()).thenReturn(type);
        Issue other = mock(Issue.class);
        Status status = named(Status.class, statusId);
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
        args.put("selectedStatuses", "6,5");
        args.put("inwardLinkTypesSelected", "10");
        args.put("outwardLinkTypesSelected", "11");
        List<IssueLink> inward = Arrays.asList(link(10, "6"), link(12, "1"));
        List<IssueLink> outward = new ArrayList<IssueLink>(Arrays.asList(link(11, "5")));
        when(linkManager.getInwardLinks(100L)).thenReturn(inward);
        when(linkManager.getOutwardLinks(100L)).thenReturn(outward);
        assertTrue(passes("blocking-linked-issues-status-condition"));
        outward.add(link(11, "3"));
        assertFalse("an outward linked issue outside the statuses", passes("blocking-linked-issues-status-condition"));
        outward.clear();
        inward = Arrays.asList(link(10, "1"));
        when(linkManager.getInwardLinks(100L)).thenReturn(inward);
        assertFalse("an inward linked issue outside the statuses", passes("blocking-linked-issues-status-condition"));
    }

    @Test
    public void dateReachedComparesTheFieldDateWithNow() throws Exception {
        CustomField dateField = mock(CustomField.class);
        when(customFieldManager.getCustomFieldObject("customfield_10")).thenReturn(dateField);
        args.put("dateFieldId", "customfield_10");
        assertFalse("no date", passes("date-reached-condition"));
        when(dateField.getValue(issue)).thenReturn(ago(HOUR));
        assertTrue(passes("date-reached-condition"));
        when(dateField.getValue(issue)).thenReturn(ago(-HOUR));
        assertFalse(passes("date-reached-condition"));
    }

    @Test
    public void flagPassesWhenTheNamedVariableIsSet() throws Exception {
        assertFalse("missing flag arg", passes("flag-condition"));
        args.put("flag", "done");
        assertFalse(passes("flag-condition"));
        vars.put("done", "true");
        assertTrue(passes("flag-condition"));
        args.put("flag", "");
        vars.remove("done");
        assertTrue("an empty flag always passes", passes("flag-condition"));
    }

    @Test
    public void assignedReadsTheOriginalIssueFirstAndUnassignedTheIssue() throws Exception {
        when(issue.getAssignee()).thenReturn(mock(ApplicationUser.class));
        assertTrue(passes("is-assigned-condition"));
        assertFalse(passes("is-unassigned-condition"));
        vars.put("originalissueobject", mock(Issue.class));
        assertFalse(passes("is-assigned-condition"));
    }

    @Test
    public void patternMatchesTheWholeValueWithNegateAndPassedIfNull() throws Exception {
        AbstractTextSystemField summary = mock(AbstractTextSystemField.class);
        when(fieldManager.getField("summary")).thenReturn(summary);
        when(summary.getValueFromIssue(issue)).thenReturn("ABC-12");
        args.put("fieldId", "summary");
        args.put("regExpPattern", "[A-Z]+-\\d+");
        assertTrue(passes("pattern-condition"));
        args.put("regExpPattern", "ABC");
        assertFalse("a partial match", passes("pattern-condition"));
        args.put("negate", "true");
        assertTrue(passes("pattern-condition"));
        when(summary.getValueFromIssue(issue)).thenReturn(null);
        assertFalse(passes("pattern-condition"));
        args.put("passedIfNull", "true");
        assertTrue(passes("pattern-condition"));
        args.remove("fieldId");
        try {
            passes("pattern-condition");
            fail("no field");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void patternReadsSupportedCustomFieldsAndRejectsOthers() throws Exception {
        CustomField custom = mock(CustomField.class);
        when(fieldManager.getField("customfield_7")).thenReturn(custom);
        when(fieldManager.isCustomField(custom)).thenReturn(true);
        when(custom.getValue(issue)).thenReturn("v1");
        when(custom.getCustomFieldType()).thenReturn(mock(TextCFType.class));
        args.put("customFieldId", "7");
        args.put("regExpPattern", "v\\d");
        assertTrue(passes("pattern-condition"));
        when(custom.getCustomFieldType()).thenReturn(mock(CustomFieldType.class));
        try {
            passes("pattern-condition");
            fail("unsupported custom field type");
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void projectAndValidatingIssue() throws Exception {
        Project project = mock(Project.class);
        when(project.getId()).thenReturn(10000L);
        when(issue.getProjectObject()).thenReturn(project);
        args.put("requiredProjectId", "10000");
        assertTrue(passes("project-condition"));
        args.put("requiredProjectId", "10001");
        assertFalse(passes("project-condition"));
        assertFalse(passes("validating-issue-condition"));
        vars.put("validatingIssue", Boolean.TRUE);
        assertTrue(passes("validating-issue-condition"));
    }
}
