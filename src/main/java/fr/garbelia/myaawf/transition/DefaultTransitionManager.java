/*
 * Rebuilds an issue's workflow history from stored rows in two ways. The first turns workflow step
 * rows (history, then current) into StepImpl objects. The second reads the change log: change
 * groups are sorted by creation time, and their status change items become Transition objects,
 * each starting when the previous status change happened, beginning at issue creation.
 * getTransitionSummary groups those transitions by from/to status pair.
 * getDetailedTransitionsFromChanges fetches status and Workflow items in one query and merges the
 * items of one change group into one Transition.
 */
package fr.garbelia.myaawf.transition;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import fr.garbelia.myaawf.transition.step.StepImpl;
import fr.garbelia.myaawf.transition.summary.Transition;
import fr.garbelia.myaawf.transition.summary.TransitionSummary;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ofbiz.core.entity.EntityCondition;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class DefaultTransitionManager implements TransitionManager
{
    /**
     * Entity names passed to the delegator for the step tables.
     */
    public static String WF_CURRENT_STEP = "OSCurrentStep";
    public static String WF_HISTORY_STEP = "OSHistoryStep";

    protected final WorkflowManager workflowManager;

    /**
     * Maps a row to its id as a string, used both to index change groups and to build the IN list
     * of group ids.
     */
    public static Function<GenericValue, String> genericValueToId = new Function<GenericValue, String>()
    {
        @Override
        public String apply(GenericValue _gv)
        {
            return _gv.getString("id");
        }
    };

    public DefaultTransitionManager(WorkflowManager workflowManager)
    {
        this.workflowManager = workflowManager;
    }

    @SuppressWarnings("unchecked")
    public List getTransitions(Issue _issue)
    {
        return getTransitions(_issue.getWorkflowId());
    }

    @SuppressWarnings("unchecked")
    public List getTransitions(GenericValue _issue)
    {
        return getTransitions(_issue.getLong("workflowId"));
    }

    /**
     * Takes the issue's workflow entry id and returns StepImpl objects: history steps by finish
     * date, followed by the current steps.
     */
    @SuppressWarnings("unchecked")
    public List getTransitions(Long _entryId)
    {
        List allSteps = new ArrayList();
        OfBizDelegator delegator = ComponentAccessor.getOfBizDelegator();
        Map params = EasyMap.build("entryId", _entryId);
        // history steps, oldest first ("finishDate ASC")
        List workflowSteps = delegator.findByAnd(WF_HISTORY_STEP, params, EasyList.build("finishDate ASC"));
        // add current steps
        workflowSteps.addAll(delegator.findByAnd(WF_CURRENT_STEP, params));
        for (Iterator iterator = workflowSteps.iterator(); iterator.hasNext();)
        {
            GenericValue gv = (GenericValue) iterator.next();
            allSteps.add(new StepImpl(gv));
        }
        return allSteps;
    }

    @Override
    public List<TransitionSummary> getTransitionSummary(Issue _issue)
    {
        Timestamp tsCreated = _issue.getCreated();
        return this.getTransitionSummary(_issue.getId(), tsCreated);
    }

    public List<TransitionSummary> getTransitionSummary(Long _issueId, Timestamp _tsCreated)
    {
        // The TreeMap serves only for lookup, while retList keeps the order of first appearance.
        // For example, transitions 1→3, 3→1 and 1→3 give "1to3" with two transitions, then "3to1"
        // with one.
        Map summary = new TreeMap();
        List<TransitionSummary> retList = new ArrayList<TransitionSummary>();
        List<Transition> transitionsFromChanges = getTransitionsFromChanges(_issueId, _tsCreated);
        Iterator<Transition> itTransitions = transitionsFromChanges.iterator();
        if (!itTransitions.hasNext())
        {
            // An immutable empty list, so callers cannot add to the result when the issue has no
            // status changes.
            retList = Collections.EMPTY_LIST;
        }
        while (itTransitions.hasNext())
        {
            Transition trans = itTransitions.next();

            String transitionId = trans.getFromStatus().getId().toString() + "to"
                    + trans.getToStatus().getId().toString();
            TransitionSummary tranSummary = null;
            // do we know about this transition
            if (summary.containsKey(transitionId))
            {
                tranSummary = (TransitionSummary) summary.get(transitionId);
            }
            else
            {
                tranSummary = new TransitionSummary(transitionId, trans.getFromStatus(), trans.getToStatus());
                summary.put(transitionId, tranSummary);
                retList.add(tranSummary);
            }
            tranSummary.addTransition(trans);
        }
        return retList;
    }

    protected List<GenericValue> getChangeGroups(Issue _issue)
    {
        return getChangeGroups(_issue.getId());
    }

    protected List<GenericValue> getChangeGroups(Long _issueId)
    {
        OfBizDelegator delegator = ComponentAccessor.getOfBizDelegator();
        Map params = EasyMap.build("issue", _issueId);
        List<GenericValue> changeGroups = delegator.findByAnd("ChangeGroup", params);
        // Sorts the fetched list in place, oldest group first, so that the start times chained
        // below follow the real order.
        Collections.sort(changeGroups, new Comparator<GenericValue>()
        {
            @Override
            public int compare(GenericValue o1, GenericValue o2)
            {
                return o1.getTimestamp("created").compareTo(o2.getTimestamp("created"));
            }
        });
        return changeGroups;
    }

    public List<Transition> getTransitionsFromChanges(Issue issue, Timestamp _tsCreated)
    {
        return getTransitionsFromChanges(issue.getId(), _tsCreated);
    }

    public List<Transition> getTransitionsFromChanges(Long _issueId, Timestamp _tsCreated)
    {
        OfBizDelegator delegator = ComponentAccessor.getOfBizDelegator();
        List<Transition> transitionsFromChanges = new ArrayList<Transition>();
        // Copied, so that later reassignments never share the caller's Timestamp object.
        Timestamp tsStartDate = new Timestamp(_tsCreated.getTime());

        // Step one get issue changes
        Iterator<GenericValue> itGroups = getChangeGroups(_issueId).iterator();
        while (itGroups.hasNext())
        {
            GenericValue changeGroup = itGroups.next();
            // step two get change items that match this changegroup and the
            // field status
            Map<String, Object> paramsItem = EasyMap.build("group", changeGroup.getLong("id"), "field", "status");
            List<GenericValue> changeItems = delegator.findByAnd("ChangeItem", paramsItem);
            Iterator<GenericValue> itItems = changeItems.iterator();
            while (itItems.hasNext())
            {
                GenericValue changeItem = itItems.next();
                Transition tran = new Transition();
                tran.setChangedBy(changeGroup.getString("author"));
                tran.setChangedAt(changeGroup.getTimestamp("created"));
                // The old and new values hold status ids as numeric strings, and Long.valueOf
                // throws NumberFormatException on anything else.
                tran.setFromStatus(Long.valueOf(changeItem.getString("oldvalue")));
                tran.setToStatus(Long.valueOf(changeItem.getString("newvalue")));
                tran.setStartAt(tsStartDate);
                transitionsFromChanges.add(tran);
                // The next transition starts when this one happened. For example, with the issue
                // created at 10:00 and changes at 11:00 and 13:00, the transitions run 10:00 to
                // 11:00 and 11:00 to 13:00.
                tsStartDate = new Timestamp(changeGroup.getTimestamp("created").getTime());
            }
        }
        return transitionsFromChanges;
    }

    @Override
    public List<Transition> getDetailedTransitionsFromChanges(Issue issue, Timestamp tsCreated)

    {
        OfBizDelegator delegator = ComponentAccessor.getOfBizDelegator();
        // The issue's current workflow, attached to any transition whose group has a Workflow
        // item, whatever values that item holds.
        JiraWorkflow workflow = workflowManager.getWorkflow(issue);

        List<Transition> transitionsFromChanges = new ArrayList<Transition>();
        Timestamp tsStartDate = new Timestamp(tsCreated.getTime());

        GenericValue changeGroup = null;
        GenericValue prevChangeGroup = null;

        List<GenericValue> changeGroups = getChangeGroups(issue);

        if (!changeGroups.isEmpty())
        {

            Iterable<String> itGroupIds = Iterables.transform(changeGroups, genericValueToId);
            // uniqueIndex throws if two groups share an id; the map finds each item's group
            // without another query.
            ImmutableMap<String, GenericValue> map = Maps.uniqueIndex(changeGroups, genericValueToId);

            try
            {
                List<EntityCondition> entityExpressions = new ArrayList<EntityCondition>();
                entityExpressions.add(new EntityExpr("field", EntityOperator.IN, ImmutableList.of("status", "Workflow")));
                entityExpressions.add(new EntityExpr("group", EntityOperator.IN, ImmutableList.copyOf(itGroupIds)));

                // Sorted by group id, then item id, so the items of one group are adjacent, which
                // the newGroup test below needs.
                List<GenericValue> changeItems = delegator.getDelegatorInterface().findByAnd("ChangeItem",
                        entityExpressions, ImmutableList.of("group", "id"));

                Iterator<GenericValue> itItems = changeItems.iterator();
                if (itItems.hasNext())
                {
                    Transition tran = null;
                    do
                    {
                        GenericValue changeItem = itItems.next();

                        prevChangeGroup = changeGroup;
                        changeGroup = map.get(changeItem.getString("group"));

                        String changeGroupId = changeGroup.getString("id");
                        String prevChangeGroupId = prevChangeGroup == null ? null : prevChangeGroup.getString("id");

                        // a new change group starts a new transition
                        boolean newGroup = prevChangeGroup == null || !prevChangeGroupId.equals(changeGroupId);

                        if (newGroup)
                        {
                            tran = new Transition();
                            transitionsFromChanges.add(tran);
                        }

                        // A group with only a Workflow item yields a Transition that has its
                        // workflow set but no statuses or times.
                        if (changeItem.getString("field").equals("status"))
                        {
                            tran.setChangedBy(changeGroup.getString("author"));
                            tran.setChangedAt(changeGroup.getTimestamp("created"));
                            tran.setFromStatus(Long.valueOf(changeItem.getString("oldvalue")));
                            tran.setToStatus(Long.valueOf(changeItem.getString("newvalue")));
                            tran.setStartAt(tsStartDate);
                        }
                        else if (changeItem.getString("field").equals("Workflow"))
                        {
                            tran.setWorkflow(workflow);
                        }
                        // Later groups start from this group's creation time, as in
                        // getTransitionsFromChanges.
                        tsStartDate = new Timestamp(changeGroup.getTimestamp("created").getTime());
                    }
                    while (itItems.hasNext());
                }
            }
            catch (GenericEntityException e)
            {
                // Wraps the checked entity exception in Jira's unchecked DataAccessException.
                throw new DataAccessException(e);
            }
        }
        return transitionsFromChanges;
    }

}
