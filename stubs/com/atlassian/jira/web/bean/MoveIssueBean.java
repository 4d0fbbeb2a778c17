// Stand-in for the host's (JIRA) state of an issue move: the values the fields put in, the target status and the fields moved.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.OperationContext;
import com.atlassian.jira.project.ProjectManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MoveIssueBean implements OperationContext {

    private final Map fieldValuesHolder = new HashMap();
    private String targetStatusId;
    private Map<String, String> taskTargetStatusHolder = new HashMap<String, String>();
    private Collection moveFieldLayoutItems;
    private Collection removedFields;
    private MutableIssue updatedIssue;

    public MoveIssueBean(ConstantsManager constantsManager, ProjectManager projectManager) {
    }

    public Map getFieldValuesHolder() { return fieldValuesHolder; }

    /** The target project id, as the project field put it from the "pid" parameter. */
    public Long getTargetPid() { return (Long) fieldValuesHolder.get("pid"); }

    /** The target issue type id, as the issue type field put it under its id. */
    public String getTargetIssueType() { return (String) fieldValuesHolder.get("issuetype"); }

    public String getTargetStatusId() { return targetStatusId; }
    public void setTargetStatusId(String _targetStatusId) { targetStatusId = _targetStatusId; }

    public Map<String, String> getTaskTargetStatusHolder() { return taskTargetStatusHolder; }
    public void setTaskTargetStatusHolder(Map<String, String> _holder) { taskTargetStatusHolder = _holder; }

    public Collection getMoveFieldLayoutItems() { return moveFieldLayoutItems; }
    public void setMoveFieldLayoutItems(Collection _items) { moveFieldLayoutItems = _items; }

    public void setRemovedFields(Collection _removedFields) { removedFields = _removedFields; }

    public MutableIssue getUpdatedIssue() { return updatedIssue; }
    public void setUpdatedIssue(MutableIssue _updatedIssue) { updatedIssue = _updatedIssue; }
}
