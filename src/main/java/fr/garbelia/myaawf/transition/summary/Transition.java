package fr.garbelia.myaawf.transition.summary;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.JiraWorkflow;

import java.sql.Timestamp;

/**
 * One status change of an issue: who made it and when, from and to which status, since when the
 * issue was in the status it left.
 */
public class Transition
{
    private String changedBy;
    private Timestamp changedAt;
    private Long fromStatus;
    private Long toStatus;
    private Timestamp startAt;
    private JiraWorkflow workflow;

    public Transition()
    {
    }

    public void setChangedBy(String _changedBy)
    {
        this.changedBy = _changedBy;
    }

    public void setChangedAt(Timestamp _changedAt)
    {
        this.changedAt = _changedAt;
    }

    public void setFromStatus(Long _fromStatus)
    {
        this.fromStatus = _fromStatus;
    }

    public void setToStatus(Long _toStatus)
    {
        this.toStatus = _toStatus;
    }

    public void setStartAt(Timestamp _startAt)
    {
        this.startAt = _startAt;
    }

    public void setWorkflow(JiraWorkflow _workflow)
    {
        this.workflow = _workflow;
    }

    public String getChangedBy()
    {
        return changedBy;
    }

    public Timestamp getChangedAt()
    {
        return changedAt;
    }

    /** Seconds spent in the status left, from startAt to changedAt. */
    public long getTimeSpent()
    {
        return (changedAt.getTime() - startAt.getTime()) / 1000;
    }

    /** The status left, looked up by its stored id. */
    public Status getFromStatus()
    {
        return getStatus(fromStatus);
    }

    /** The status reached, looked up by its stored id. */
    public Status getToStatus()
    {
        return getStatus(toStatus);
    }

    private static Status getStatus(Long _statusId)
    {
        return _statusId == null ? null : ComponentAccessor.getConstantsManager().getStatusObject(_statusId.toString());
    }
}
