// Stand-in for the maker's condition that passes once the date in the field of arg "dateFieldId" is reached.
package com.garbelia.jira.workflow.condition;

import java.util.Date;
import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.commons.date.RelativeDatetools;

public abstract class AbstractDateReachedCondition implements Condition {

    public static final String ARG_DATE_FIELD = "dateFieldId";

    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        String fieldId = (String) args.get(ARG_DATE_FIELD);
        if (fieldId == null || fieldId.length() == 0) {
            throw new WorkflowException("No date field configured (arg " + ARG_DATE_FIELD + ")");
        }
        Date date = getDate((Issue) transientVars.get("issue"), fieldId);
        return date != null && !RelativeDatetools.getNow().before(date);
    }

    /** The date the issue holds in the field: a custom field, or the due, created, updated or resolution date. */
    protected Date getDate(Issue issue, String fieldId) throws WorkflowException {
        if (fieldId.startsWith("customfield_")) {
            return (Date) ComponentAccessor.getCustomFieldManager().getCustomFieldObject(fieldId).getValue(issue);
        } else if ("duedate".equals(fieldId)) {
            return issue.getDueDate();
        } else if ("created".equals(fieldId)) {
            return issue.getCreated();
        } else if ("updated".equals(fieldId)) {
            return issue.getUpdated();
        } else if ("resolutiondate".equals(fieldId)) {
            return issue.getResolutionDate();
        }
        throw new WorkflowException("Not a date field: " + fieldId);
    }
}
