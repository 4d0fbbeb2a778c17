/*
 * Groups the transitions of one status pair under an id and the two statuses, and derives the
 * count, total time and average time from a list kept in insertion order.
 */
package fr.garbelia.myaawf.transition.summary;

import com.atlassian.jira.issue.status.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * The transitions of an issue between one status and another (id "1to3").
 */
public class TransitionSummary
{
    private final String id;
    private final Status fromStatus;
    private final Status toStatus;
    /**
     * getTransitions returns this list itself, so anything a caller adds through it also changes
     * the count and the times.
     */
    private final List<Transition> transitions = new ArrayList<Transition>();

    public TransitionSummary(String _id, Status _fromStatus, Status _toStatus)
    {
        this.id = _id;
        this.fromStatus = _fromStatus;
        this.toStatus = _toStatus;
    }

    public void addTransition(Transition _transition)
    {
        this.transitions.add(_transition);
    }

    public String getId()
    {
        return id;
    }

    public Status getFromStatus()
    {
        return fromStatus;
    }

    public Status getToStatus()
    {
        return toStatus;
    }

    public List<Transition> getTransitions()
    {
        return transitions;
    }

    public int getCount()
    {
        return transitions.size();
    }

    /** Seconds spent in the from status before each of the transitions, added up. */
    public long getTotalTime()
    {
        long total = 0;
        for (Transition transition : transitions)
        {
            total += transition.getTimeSpent();
        }
        return total;
    }

    public long getAverageTime()
    {
        // Integer division in whole seconds: three transitions of 10, 20 and 31 seconds give 61 /
        // 3 = 20. With no transitions, getCount is 0 and the division throws ArithmeticException.
        return getTotalTime() / getCount();
    }
}
