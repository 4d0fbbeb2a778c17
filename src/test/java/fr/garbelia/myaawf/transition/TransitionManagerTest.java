/*
 * Tests the TransitionManager component, fetched from ComponentAccessor after the licensed plugin
 * loads against mocked OfBizDelegator and ConstantsManager. Setup makes statuses "1" and "3"
 * resolvable and gives the issue id 100 and a fixed creation time. Each test stubs the entity
 * queries for OSHistoryStep, OSCurrentStep, ChangeGroup and ChangeItem. It then checks how those
 * rows become steps, ordered transitions, and a per-status-pair summary.
 */
package fr.garbelia.myaawf.transition;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.atlassian.core.util.map.*;
import com.atlassian.jira.component.*;
import com.atlassian.jira.config.*;
import com.atlassian.jira.exception.*;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.issue.status.*;
import com.atlassian.jira.ofbiz.*;
import com.atlassian.jira.workflow.*;
import fr.garbelia.myaawf.*;
import fr.garbelia.myaawf.transition.step.*;
import fr.garbelia.myaawf.transition.summary.*;
import java.sql.*;
import java.util.*;
import org.junit.*;
import org.ofbiz.core.entity.*;

/** The transition manager component: an issue's steps and its status changes. */
public class TransitionManagerTest {

    private final OfBizDelegator delegator = mock(OfBizDelegator.class);
    private final ConstantsManager constantsManager = mock(ConstantsManager.class);
    private final Issue issue = mock(Issue.class);
    /**
     * Creation time of the issue; change groups below are dated relative to it.
     */
    private final Timestamp created = new Timestamp(1000000L);
    private TransitionManager manager;

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(WorkflowManager.class, mock(WorkflowManager.class));
        ComponentAccessor.register(OfBizDelegator.class, delegator);
        ComponentAccessor.register(ConstantsManager.class, constantsManager);
        PluginTestSupport.loadLicensedPlugin();
        manager = ComponentAccessor.getComponent(TransitionManager.class);
        // Only ids "1" and "3" resolve to statuses, and every change item below uses just these
        // two.
        for (String id : new String[] { "1", "3" }) {
            Status status = mock(Status.class);
            when(status.getId()).thenReturn(id);
            when(constantsManager.getStatusObject(id)).thenReturn(status);
        }
        when(issue.getId()).thenReturn(100L);
        when(issue.getCreated()).thenReturn(created);
    }

    /**
     * Builds a row from alternating field name and value arguments through EasyMap.build. For
     * example, value("OSCurrentStep", "stepId", 2) gives a row whose stepId is 2.
     */
    private static GenericValue value(String entity, Object... fields) {
        return new GenericValue(entity, EasyMap.build(fields));
    }

    /**
     * Renders a transition as from-id, "to", to-id, so a change from status 1 to status 3 reads
     * "1to3".
     */
    private static String statuses(Transition t) {
        return t.getFromStatus().getId() + "to" + t.getToStatus().getId();
    }

    @Test
    public void stepsComeFromHistoryThenCurrentSteps() {
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("entryId", 7L);
        // A new mutable list is answered on every call, so each of the two getTransitions calls
        // starts from the one history row.
        when(delegator.findByAnd("OSHistoryStep", entry, Arrays.asList("finishDate ASC")))
                .thenAnswer(call -> new ArrayList<GenericValue>(Arrays.asList(value("OSHistoryStep", "stepId", 1))));
        when(delegator.findByAnd("OSCurrentStep", entry)).thenReturn(Arrays.asList(value("OSCurrentStep", "stepId", 2)));
        // History rows come first, then current rows: step 1, then step 2.
        List<?> steps = manager.getTransitions(7L);
        assertEquals(2, steps.size());
        assertEquals(Integer.valueOf(1), ((Step) steps.get(0)).getStepId());
        assertEquals(Integer.valueOf(2), ((Step) steps.get(1)).getStepId());
        // An issue row names its workflow entry in its workflowId field.
        assertEquals(2, manager.getTransitions(value("Issue", "id", 100L, "workflowId", 7L)).size());
    }

    @Test
    public void statusChangesInCreationOrderAndSummedByStatusPair() {
        List<GenericValue> groups = new ArrayList<GenericValue>();
        // Groups are added newest first (ids 3, 2, 1, created 3 s, 2 s and 1 s after the issue),
        // so the asserted order proves the manager sorts by creation time.
        for (long id = 3; id >= 1; id--) {
            groups.add(value("ChangeGroup", "id", id, "created", new Timestamp(created.getTime() + id * 1000), "author", "alice"));
            // Group 2 changes status 3 to 1, while groups 1 and 3 change 1 to 3.
            String from = id == 2 ? "3" : "1";
            when(delegator.findByAnd("ChangeItem", EasyMap.build("group", id, "field", "status")))
                    .thenReturn(Arrays.asList(value("ChangeItem", "oldvalue", from, "newvalue", id == 2 ? "1" : "3")));
        }
        when(delegator.findByAnd("ChangeGroup", EasyMap.build("issue", 100L))).thenReturn(groups);
        List<Transition> transitions = manager.getTransitionsFromChanges(issue, created);
        // In creation order the three transitions are 1to3, 3to1, 1to3.
        assertEquals(3, transitions.size());
        assertEquals("1to3", statuses(transitions.get(0)));
        assertEquals("3to1", statuses(transitions.get(1)));
        // Two summary entries: the pair 1to3 counted twice, and 3to1 once.
        assertEquals(2, manager.getTransitionSummary(issue).size());
    }

    @Test
    public void detailedTransitionsOneByChangeGroupAndStoreFailuresUnchecked() throws Exception {
        List<GenericValue> groups = new ArrayList<GenericValue>(Arrays.asList(
                value("ChangeGroup", "id", 1L, "created", new Timestamp(2000000L)),
                value("ChangeGroup", "id", 2L, "created", new Timestamp(3000000L))));
        when(delegator.findByAnd("ChangeGroup", EasyMap.build("issue", 100L))).thenReturn(groups);
        // The detailed path reads all change items through the underlying DelegatorInterface in
        // one query, rather than one query per group.
        DelegatorInterface store = mock(DelegatorInterface.class);
        when(delegator.getDelegatorInterface()).thenReturn(store);
        // Group 1 holds a status item and a Workflow item, yet it still yields a single
        // transition, giving 2 in total.
        when(store.findByAnd(eq("ChangeItem"), anyList(), anyList())).thenReturn(Arrays.asList(
                value("ChangeItem", "group", 1L, "field", "status", "oldvalue", "1", "newvalue", "3"),
                value("ChangeItem", "group", 1L, "field", "Workflow"),
                value("ChangeItem", "group", 2L, "field", "status", "oldvalue", "3", "newvalue", "1")));
        List<Transition> transitions = manager.getDetailedTransitionsFromChanges(issue, created);
        assertEquals(2, transitions.size());
        assertEquals("3to1", statuses(transitions.get(1)));
        // A checked GenericEntityException from the store must surface as the unchecked
        // DataAccessException.
        when(store.findByAnd(eq("ChangeItem"), anyList(), anyList())).thenThrow(new GenericEntityException("down"));
        try {
            manager.getDetailedTransitionsFromChanges(issue, created);
            fail("store failure");
        } catch (DataAccessException expected) {
        }
    }
}
