/*
 * Tests the plugin's workflow post-functions and its auto-transition service against Mockito mocks
 * registered with ComponentAccessor. setUp makes every issue share one Workflow mock and one
 * WorkflowDescriptor mock. Helpers stub which action ids an issue's workflow offers and what each
 * action looks like. Each test loads the licensed plugin, creates a function module by key and
 * executes it with a vars map holding the issue. It then verifies the doAction, event or
 * workflow-store calls. Issues are told apart only by their workflow id, which issue() derives
 * from the issue id.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.ofbiz.core.entity.GenericValue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEventBundle;
import com.atlassian.jira.event.issue.IssueEventBundleFactory;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.ConditionsDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.spi.SimpleStep;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.autotransition.service.AutoTransitionService;
import fr.garbelia.myaawf.transition.TransitionManager;
import fr.garbelia.myaawf.transition.summary.Transition;
import fr.garbelia.myaawf.workflow.condition.FlagCondition;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

/** The post-functions that transition issues, fire a named event or go back a step, and the auto-transition service. */
public class TransitioningFunctionsTest {

    /**
     * The single Workflow that makeWorkflow returns for every issue, so doAction and
     * getAvailableActions are matched by the workflow id argument rather than by the mock
     * instance.
     */
    private final Workflow workflow = mock(Workflow.class);
    /**
     * Answers getAction(id) with the ActionDescriptors built by action(); reached through
     * jiraWorkflow.getDescriptor().
     */
    private final WorkflowDescriptor descriptor = mock(WorkflowDescriptor.class);
    private final IssueLinkManager linkManager = mock(IssueLinkManager.class);
    private final IssueLinkTypeManager linkTypeManager = mock(IssueLinkTypeManager.class);
    private final JiraAuthenticationContext authContext = mock(JiraAuthenticationContext.class);
    private final WorkflowManager workflowManager = mock(WorkflowManager.class);
    private final JiraWorkflow jiraWorkflow = mock(JiraWorkflow.class);
    /**
     * Holds the loader of the most recent plugin load; each helper that loads the plugin
     * overwrites it.
     */
    private PluginDescriptorLoader loader;

    @Before
    public void setUp() throws Exception {
        // Host services are registered before the test-specific mocks below are added to
        // ComponentAccessor.
        PluginTestSupport.registerHostServices();
        // any() makes every workflow id resolve to the same Workflow mock, and any issue to the
        // same JiraWorkflow.
        when(workflowManager.makeWorkflow(any())).thenReturn(workflow);
        when(workflowManager.getWorkflow(any(Issue.class))).thenReturn(jiraWorkflow);
        when(jiraWorkflow.getDescriptor()).thenReturn(descriptor);
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(JiraAuthenticationContext.class, authContext);
        ComponentAccessor.register(IssueLinkManager.class, linkManager);
        ComponentAccessor.register(IssueLinkTypeManager.class, linkTypeManager);
        // The helper keeps the link manager it found first.
        Field helper = WorkflowFunctionsHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * Derives the workflow id as id × 100, e.g. issue(2) gets key "T-2" and workflow id 200L,
     * which is the value the doAction verifications match.
     */
    private static MutableIssue issue(long id) {
        MutableIssue issue = mock(MutableIssue.class);
        when(issue.getId()).thenReturn(id);
        when(issue.getKey()).thenReturn("T-" + id);
        when(issue.getWorkflowId()).thenReturn(id * 100);
        return issue;
    }

    /**
     * Builds a real ActionDescriptor. auto adds the "allow.auto.transition" meta attribute, and a
     * non-null flag adds a restriction holding one FlagCondition whose "flag" argument is that
     * flag. It also stubs descriptor.getAction(id), so a later call with the same id replaces the
     * earlier descriptor.
     */
    private ActionDescriptor action(int id, boolean auto, String flag) {
        ActionDescriptor action = new ActionDescriptor();
        action.setId(id);
        if (auto) {
            action.getMetaAttributes().put("allow.auto.transition", "true");
        }
        if (flag != null) {
            ConditionDescriptor condition = new ConditionDescriptor();
            condition.getArgs().put("class.name", FlagCondition.class.getName());
            condition.getArgs().put("flag", flag);
            ConditionsDescriptor conditions = new ConditionsDescriptor();
            conditions.getConditions().add(condition);
            action.setRestriction(new RestrictionDescriptor());
            action.getRestriction().getConditions().add(conditions);
        }
        when(descriptor.getAction(id)).thenReturn(action);
        return action;
    }

    /**
     * Stubs the offered actions for any inputs map, keyed on the issue's workflow id. A later,
     * more specific stub for the same id takes precedence for inputs it matches.
     */
    private void available(Issue issue, int... actionIds) {
        when(workflow.getAvailableActions(eq(issue.getWorkflowId().longValue()), anyMap())).thenReturn(actionIds);
    }

    /**
     * Stubs a link type whose outward and inward names are "out" and "in" followed by the id, e.g.
     * "out10" and "in10".
     */
    private void linkType(long id) {
        IssueLinkType type = mock(IssueLinkType.class);
        when(type.getId()).thenReturn(id);
        when(type.getOutward()).thenReturn("out" + id);
        when(type.getInward()).thenReturn("in" + id);
        when(linkTypeManager.getIssueLinkType(id)).thenReturn(type);
    }

    private static IssueLink link(long typeId, Issue source, Issue destination) {
        IssueLink link = mock(IssueLink.class);
        when(link.getLinkTypeId()).thenReturn(typeId);
        when(link.getSourceObject()).thenReturn(source);
        when(link.getDestinationObject()).thenReturn(destination);
        return link;
    }

    private static Map<String, Object> vars(Issue issue) {
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("issue", issue);
        return vars;
    }

    /**
     * IssueManager is registered before the plugin loads; the property set argument of execute is
     * passed as null.
     */
    private void runAutoTransition(Issue source, Map<String, String> args) throws Exception {
        ComponentAccessor.register(IssueManager.class, mock(IssueManager.class));
        loader = PluginTestSupport.loadLicensedPlugin();
        ((FunctionProvider) loader.createModule("auto-transition-function", "function-class")).execute(vars(source), args, null);
    }

    /**
     * Outward links of types 10, 10 and 30 reach b, c and issue 9, and an inward type-20 link
     * comes from b. Only types 10 outward and 20 inward are selected. So b (200L) and c (300L)
     * must each get exactly one doAction, even though b is linked both ways. Issue 9 (900L) must
     * get none. Action 11 lacks the auto attribute and is never run.
     */
    @Test
    public void linkedIssuesAreAutoTransitionedOnceThroughTheirAutoAction() throws Exception {
        MutableIssue a = issue(1), b = issue(2), c = issue(3);
        linkType(10);
        linkType(20);
        List<IssueLink> outward = Arrays.asList(link(10, a, b), link(10, a, c), link(30, a, issue(9)));
        List<IssueLink> inward = Arrays.asList(link(20, b, a));
        when(linkManager.getOutwardLinks(1L)).thenReturn(outward);
        when(linkManager.getInwardLinks(1L)).thenReturn(inward);
        action(11, false, null);
        action(12, true, null);
        available(b, 11, 12);
        available(c, 11, 12);
        Map<String, String> args = new HashMap<String, String>();
        args.put("linkTypesSelected", "10");
        args.put("inwardLinkTypesSelected", "20");
        runAutoTransition(a, args);
        verify(workflow).doAction(eq(200L), eq(12), anyMap());
        verify(workflow).doAction(eq(300L), eq(12), anyMap());
        verify(workflow, never()).doAction(anyLong(), eq(11), anyMap());
        verify(workflow, never()).doAction(eq(900L), anyInt(), anyMap());
    }

    /**
     * The links form a → b → c → b. With recursion on, b and c must each be transitioned exactly
     * once and the call must return, so the walk must not run b again when c links back to it.
     */
    @Test
    public void recursionOverACycleOfLinksEnds() throws Exception {
        MutableIssue a = issue(1), b = issue(2), c = issue(3);
        linkType(10);
        List<IssueLink> fromA = Arrays.asList(link(10, a, b));
        List<IssueLink> fromB = Arrays.asList(link(10, b, c));
        List<IssueLink> fromC = Arrays.asList(link(10, c, b));
        when(linkManager.getOutwardLinks(1L)).thenReturn(fromA);
        when(linkManager.getOutwardLinks(2L)).thenReturn(fromB);
        when(linkManager.getOutwardLinks(3L)).thenReturn(fromC);
        action(12, true, null);
        available(b, 12);
        available(c, 12);
        Map<String, String> args = new HashMap<String, String>();
        args.put("linkTypesSelected", "10");
        args.put("recursiveAutotransition", "true");
        runAutoTransition(a, args);
        verify(workflow).doAction(eq(200L), eq(12), anyMap());
        verify(workflow).doAction(eq(300L), eq(12), anyMap());
    }

    /**
     * Loads the plugin afresh and returns a new instance of the function that runs flag-guarded
     * transitions.
     */
    private FunctionProvider flagged() {
        loader = PluginTestSupport.loadLicensedPlugin();
        return (FunctionProvider) loader.createModule("transition-flagged-transitions-function", "function-class");
    }

    /**
     * "flagproperty" names the flag the function raises, and "autoTransitionComment" is the
     * comment it attaches.
     */
    private static Map<String, String> flagArgs() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("flagproperty", "autoDone");
        args.put("autoTransitionComment", "Closed by its flag");
        return args;
    }

    /**
     * Action 22 carries the FlagCondition for "autoDone", and action 21 is unguarded. Action 22
     * only appears when the inputs map has autoDone = "true", so the verification shows the
     * function offers that flag before asking. The captured inputs must carry flag, autoDone and
     * comment.
     */
    @Test
    public void theFirstFlaggedActionRunsWithTheFlagAndTheComment() throws Exception {
        MutableIssue a = issue(1);
        action(21, false, null);
        action(22, false, "autoDone");
        available(a, 21);
        // This argThat stub is declared last, so for inputs containing autoDone = "true" it wins
        // over the plain stub from available(a, 21) and returns both 21 and 22.
        when(workflow.getAvailableActions(eq(100L), argThat(inputs -> "true".equals(inputs.get("autoDone"))))).thenReturn(new int[] { 21, 22 });
        flagged().execute(vars(a), flagArgs(), null);
        ArgumentCaptor<Map> inputs = ArgumentCaptor.forClass(Map.class);
        verify(workflow).doAction(eq(100L), eq(22), inputs.capture());
        assertEquals("autoDone", inputs.getValue().get("flag"));
        assertEquals("true", inputs.getValue().get("autoDone"));
        assertEquals("Closed by its flag", inputs.getValue().get("comment"));
    }

    /**
     * Action 23 is guarded by "otherFlag", not the configured "autoDone", and 21 has no flag.
     * Neither qualifies, so no doAction may happen on any workflow.
     */
    @Test
    public void withNoFlaggedActionAvailableNothingRuns() throws Exception {
        MutableIssue a = issue(1);
        action(21, false, null);
        action(23, false, "otherFlag");
        available(a, 21, 23);
        flagged().execute(vars(a), flagArgs(), null);
        verify(workflow, never()).doAction(anyLong(), anyInt(), anyMap());
    }

    /**
     * The InvalidInputException from doAction must reach the caller with its errors map intact;
     * returning normally fails the test.
     */
    @Test
    public void theFlaggedActionsErrorsAreReported() throws Exception {
        MutableIssue a = issue(1);
        action(22, false, "autoDone");
        available(a, 22);
        doThrow(new InvalidInputException("resolution", "Resolution is required")).when(workflow).doAction(eq(100L), eq(22), anyMap());
        // fail() sits after execute, so the test only passes if the exception escapes.
        try {
            flagged().execute(vars(a), flagArgs(), null);
            fail("errors not reported");
        } catch (InvalidInputException e) {
            assertEquals("Resolution is required", e.getErrors().get("resolution"));
        }
    }

    /**
     * The parent has resolution id "1" and three subtasks. Subtask 200L offers action 31 but its
     * doAction throws a WorkflowException. Subtask 300L offers only action 32 and must be skipped.
     * Subtask 400L offers 31 and 32 and must run 31. Execute has to return despite the first
     * subtask's failure.
     */
    @Test
    public void theActionRunsOnEverySubtaskOfferingItAndFailuresAreOnlyLogged() throws Exception {
        MutableIssue parent = issue(1), failing = issue(2), notOffering = issue(3), done = issue(4);
        Resolution fixed = mock(Resolution.class);
        when(fixed.getId()).thenReturn("1");
        // Both resolution accessors return the same Resolution, so the id "1" is expected in the
        // inputs whichever accessor the function reads.
        when(parent.getResolution()).thenReturn(fixed);
        when(parent.getResolutionObject()).thenReturn(fixed);
        when(parent.getSubTaskObjects()).thenReturn(Arrays.<Issue>asList(failing, notOffering, done));
        action(31, false, null);
        action(32, false, null);
        available(failing, 31);
        available(notOffering, 32);
        available(done, 31, 32);
        // Only subtask 200L fails, so the exception must not stop the loop before 400L is reached.
        doThrow(new WorkflowException("store failed")).when(workflow).doAction(eq(200L), eq(31), anyMap());
        Map<String, String> args = flagArgs();
        // The action id is given as a string; flagArgs still supplies the flag name and comment
        // used below.
        args.put("action", "31");
        loader = PluginTestSupport.loadLicensedPlugin();
        ((FunctionProvider) loader.createModule("transition-subtasks-function", "function-class")).execute(vars(parent), args, null);
        ArgumentCaptor<Map> inputs = ArgumentCaptor.forClass(Map.class);
        verify(workflow).doAction(eq(400L), eq(31), inputs.capture());
        // The subtask receives the parent's resolution id "1", the configured comment, and the
        // flag "autoDone" set to "true".
        assertEquals("1", inputs.getValue().get("resolution"));
        assertEquals("Closed by its flag", inputs.getValue().get("comment"));
        assertEquals("true", inputs.getValue().get("autoDone"));
        verify(workflow, never()).doAction(eq(300L), anyInt(), anyMap());
    }

    /**
     * Declared here but initialised with every other field when the test instance is built, so
     * fireEvent() can register them.
     */
    private final IssueEventBundleFactory bundleFactory = mock(IssueEventBundleFactory.class);
    private final IssueEventManager eventManager = mock(IssueEventManager.class);

    /**
     * Registers two event types, "Issue Created" with id 1 and "Escalated" with id 10001, plus the
     * managers the event function looks up, then loads the plugin.
     */
    private FunctionProvider fireEvent() {
        EventTypeManager eventTypes = mock(EventTypeManager.class);
        when(eventTypes.getEventTypes()).thenReturn(Arrays.asList(new EventType(1L, "Issue Created", null, null),
                new EventType(10001L, "Escalated", null, null)));
        ComponentAccessor.register(EventTypeManager.class, eventTypes);
        ComponentAccessor.register(IssueEventBundleFactory.class, bundleFactory);
        ComponentAccessor.register(IssueEventManager.class, eventManager);
        ComponentAccessor.register(WorklogManager.class, mock(WorklogManager.class));
        ComponentAccessor.register(OfBizDelegator.class, mock(OfBizDelegator.class));
        loader = PluginTestSupport.loadLicensedPlugin();
        return (FunctionProvider) loader.createModule("fire-issue-event-name-function", "function-class");
    }

    /**
     * "Escalated" resolves to id 10001. The caller key "admin" resolves through getUserByKey. The
     * bundle must be built from that id, the issue, that user, vars' commentValue and changeGroup,
     * then dispatched.
     */
    @Test
    public void theNamedEventIsFiredWithTheTransitionsCommentChangesAndSharedParams() throws Exception {
        FunctionProvider function = fireEvent();
        MutableIssue a = issue(1);
        ApplicationUser admin = mock(ApplicationUser.class);
        UserManager users = mock(UserManager.class);
        when(users.getUserByKey("admin")).thenReturn(admin);
        ComponentAccessor.register(UserManager.class, users);
        WorkflowContext context = mock(WorkflowContext.class);
        when(context.getCaller()).thenReturn("admin");
        Comment comment = mock(Comment.class);
        GenericValue changeGroup = new GenericValue("ChangeGroup", new HashMap<String, Object>());
        Map<String, Object> vars = vars(a);
        vars.put("context", context);
        vars.put("commentValue", comment);
        vars.put("changeGroup", changeGroup);
        vars.put("resolutionDate", "today");
        IssueEventBundle bundle = mock(IssueEventBundle.class);
        ArgumentCaptor<Map> params = ArgumentCaptor.forClass(Map.class);
        // The params map is captured at bundle creation, so the later asserts see what the
        // function passed in.
        when(bundleFactory.createWorkflowEventBundle(eq(10001L), eq(a), eq(admin), eq(comment), eq(changeGroup), params.capture(),
                eq(true), any())).thenReturn(bundle);
        Map<String, String> args = new HashMap<String, String>();
        args.put("eventTypeName", "Escalated");
        // sharedParams names the vars entries copied into the event params; here "resolutionDate",
        // whose value "today" must appear beside eventsource = "workflow".
        args.put("sharedParams", "resolutionDate");
        function.execute(vars, args, null);
        verify(eventManager).dispatchEvent(bundle);
        assertEquals("workflow", params.getValue().get("eventsource"));
        assertEquals("today", params.getValue().get("resolutionDate"));
    }

    /**
     * A name missing from the registered event types must create no bundle and dispatch nothing.
     */
    @Test
    public void anUnknownEventNameFiresNothing() throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        args.put("eventTypeName", "Nonexistent");
        fireEvent().execute(vars(issue(1)), args, null);
        verify(bundleFactory, never()).createWorkflowEventBundle(any(), any(), any(), any(), any(), any(), anyBoolean(), any());
        verify(eventManager, never()).dispatchEvent(any());
    }

    /**
     * makeDescriptor(10001L) must yield args whose "class.name" is instantiated by reflection
     * without the plugin loader. Run with those same args, the instance publishes an Object[] of
     * {10001L, issue}.
     */
    @Test
    public void theDescriptorMadeForAnEventIdFiresThatEvent() throws Exception {
        FunctionDescriptor made = FireIssueEventNameFunction.makeDescriptor(10001L);
        MutableIssue a = issue(1);
        ((FunctionProvider) Class.forName((String) made.getArgs().get("class.name")).newInstance()).execute(vars(a), made.getArgs(), null);
        // Verifying the ComponentAccessor's EventPublisher only works if it is a Mockito mock.
        verify(ComponentAccessor.getComponent(EventPublisher.class)).publish(argThat(e -> Arrays.equals((Object[]) e, new Object[] { 10001L, a })));
    }

    private final WorkflowStore store = mock(WorkflowStore.class);
    private final TransitionManager transitionManager = mock(TransitionManager.class);
    /**
     * The current step has id 7, entry 1000, step id 2 and status "Open". Its id 7 is what the
     * restored step lists as its previous step.
     */
    private final SimpleStep current = new SimpleStep(7, 1000, 2, 0, "owner", new Date(), null, null, "Open", new long[0], null);

    /**
     * History steps use the step id as owner suffix and as the due-date millis, e.g. step(5, 1)
     * has owner "owner5" and due date new Date(5).
     */
    private static SimpleStep step(long id, int stepId) {
        return new SimpleStep(id, 1000, stepId, 0, "owner" + id, new Date(), new Date(id), new Date(), "Finished", new long[0], null);
    }

    /**
     * Stubs the store so entry 1000 has the given history and the single current step, and
     * markFinished returns that step. currentSteps is a mutable list. TransitionManager is
     * registered only after the plugin has loaded, and the function runs with an empty args map.
     */
    private void backToPreviousStep(MutableIssue issue, List<Step> history) throws Exception {
        WorkflowEntry entry = mock(WorkflowEntry.class);
        when(entry.getId()).thenReturn(1000L);
        when(store.findHistorySteps(1000L)).thenReturn(history);
        when(store.findCurrentSteps(1000L)).thenReturn(Collections.singletonList(current));
        when(store.markFinished(eq(current), eq(0), any(), anyString(), any())).thenReturn(current);
        Map<String, Object> vars = vars(issue);
        vars.put("entry", entry);
        vars.put("store", store);
        vars.put("currentSteps", new ArrayList<Step>(Collections.singletonList(current)));
        loader = PluginTestSupport.loadLicensedPlugin();
        ComponentAccessor.register(TransitionManager.class, transitionManager);
        ((FunctionProvider) loader.createModule("back-to-previous-step-function", "function-class")).execute(vars, new HashMap(), null);
    }

    /**
     * History is step 6 (step id 2, same as the current step), step 5 (step id 1) and step 4 (step
     * id 3). The expected target is step 5. The current step goes to history and a step with id 1
     * is created with owner5, step 5's due date and previous id 7.
     */
    @Test
    public void theIssueGoesBackToTheStepItCameFromInTheHistory() throws Exception {
        SimpleStep previous = step(5, 1);
        backToPreviousStep(issue(1), Arrays.<Step>asList(step(6, 2), previous, step(4, 3)));
        verify(store).moveToHistory(current);
        verify(store).createCurrentStep(eq(1000L), eq(1), eq("owner5"), any(), eq(previous.getDueDate()), eq(null), eq(new long[] { 7 }));
    }

    /**
     * A mocked Status carrying only an id.
     */
    private Status status(String id) {
        Status status = mock(Status.class);
        when(status.getId()).thenReturn(id);
        return status;
    }

    /**
     * A mocked transition exposing only its from and to statuses.
     */
    private Transition transition(Status from, Status to) {
        Transition transition = mock(Transition.class);
        when(transition.getFromStatus()).thenReturn(from);
        when(transition.getToStatus()).thenReturn(to);
        return transition;
    }

    /**
     * With empty history the changes are review→progress, open→progress and progress→progress.
     * Only open is linked to a workflow step (id 1). So a step with id 1 is expected, with null
     * owner and due date and previous id 7.
     */
    @Test
    public void withoutHistoryTheIssueGoesBackToTheStepOfItsLastStatusChange() throws Exception {
        MutableIssue issue = issue(1);
        Status open = status("1"), progress = status("3"), review = status("4");
        StepDescriptor openStep = new StepDescriptor();
        openStep.setId(1);
        when(jiraWorkflow.getLinkedStep(open)).thenReturn(openStep);
        List<Transition> changes = Arrays.asList(transition(review, progress), transition(open, progress), transition(progress, progress));
        when(transitionManager.getDetailedTransitionsFromChanges(eq(issue), any())).thenReturn(changes);
        backToPreviousStep(issue, new ArrayList<Step>());
        verify(store).moveToHistory(current);
        verify(store).createCurrentStep(eq(1000L), eq(1), eq(null), any(), eq(null), eq(null), eq(new long[] { 7 }));
    }

    /**
     * One history step (step id 1) and no status changes give no previous step, so the store must
     * be left untouched.
     */
    @Test
    public void withNoPreviousStepTheCurrentStepStays() throws Exception {
        MutableIssue issue = issue(1);
        when(transitionManager.getDetailedTransitionsFromChanges(eq(issue), any())).thenReturn(new ArrayList<Transition>());
        backToPreviousStep(issue, Arrays.<Step>asList(step(6, 1)));
        verify(store, never()).moveToHistory(any());
        verify(store, never()).createCurrentStep(anyLong(), anyInt(), any(), any(), any(), any(), any());
    }

    /**
     * The service reads filter id "10100" and searcher name "robot" from its property set. It
     * loads that filter as robot, searches as robot, sets robot as the logged-in user and runs the
     * auto action 12 on issue 1 (100L).
     */
    @Test
    public void theServiceAutoTransitionsTheIssuesOfItsFilterAsItsUser() throws Exception {
        MutableIssue a = issue(1);
        ApplicationUser robot = mock(ApplicationUser.class);
        UserManager users = mock(UserManager.class);
        when(users.getUserByName("robot")).thenReturn(robot);
        SearchRequest filter = mock(SearchRequest.class);
        SearchRequestManager filters = mock(SearchRequestManager.class);
        when(filters.getSearchRequestById(robot, 10100L)).thenReturn(filter);
        SearchResults results = mock(SearchResults.class);
        when(results.getIssues()).thenReturn(Arrays.<Issue>asList(a));
        SearchService search = mock(SearchService.class);
        when(search.search(eq(robot), any(), any())).thenReturn(results);
        ComponentAccessor.register(UserManager.class, users);
        ComponentAccessor.register(SearchRequestManager.class, filters);
        ComponentAccessor.register(SearchService.class, search);
        action(12, true, null);
        available(a, 12);
        PropertySet params = mock(PropertySet.class);
        when(params.getString(AutoTransitionService.FILTER_ID)).thenReturn("10100");
        when(params.getString("default.autotransitionservice.searcher.user")).thenReturn("robot");
        // The loader is not kept, since the service is created through the static
        // PluginDescriptorLoader.create.
        PluginTestSupport.loadLicensedPlugin();
        AutoTransitionService service = PluginDescriptorLoader.create(AutoTransitionService.class);
        // init must come before run so the filter id and user are read before the search happens.
        service.init(params);
        service.run();
        verify(authContext).setLoggedInUser(robot);
        verify(workflow).doAction(eq(100L), eq(12), anyMap());
    }
}
