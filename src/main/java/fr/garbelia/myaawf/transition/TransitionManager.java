/*
 * Declares how an issue's workflow history is read: raw step lists by issue, issue row or workflow
 * entry id; transitions rebuilt from the change log, either plain or with workflow changes
 * included; and summaries grouped by from/to status pair.
 */
package fr.garbelia.myaawf.transition;

import com.atlassian.jira.issue.Issue;

import fr.garbelia.myaawf.transition.summary.Transition;
import fr.garbelia.myaawf.transition.summary.TransitionSummary;

import java.sql.Timestamp;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public interface TransitionManager
{

    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    public List getTransitions(Issue issue);

    public List getTransitions(GenericValue issue);

    public List getTransitions(Long entryId);

    public List<TransitionSummary> getTransitionSummary(Issue issue);

    public List<Transition> getTransitionsFromChanges(Issue issue, Timestamp tsCreated);

    public List<Transition> getDetailedTransitionsFromChanges(Issue issue, Timestamp tsCreated);
}
