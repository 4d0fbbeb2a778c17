// Stand-in for the maker's issue field accessor: sets a version field of an issue and stores the issue; reads a date field.
package com.garbelia.jira.issue.field;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;

import java.sql.Timestamp;
import java.util.Collection;

public class IssueFieldAccessor {

    private static final IssueFieldAccessor INSTANCE = new IssueFieldAccessor();

    public static IssueFieldAccessor getInstance() {
        return INSTANCE;
    }

    /** The stored value of the date custom field of that name; null when the field or the value is missing. */
    public Timestamp getCustomFieldDateValue(Issue _issue, String _customFieldName) {
        CustomField customField = ComponentAccessor.getCustomFieldManager().getCustomFieldObjectByName(_customFieldName);
        return customField == null ? null : (Timestamp) _issue.getCustomFieldValue(customField);
    }

    public static void updateIssueFieldAffectedVersion(MutableIssue _issue, Collection _versions) {
        _issue.setAffectedVersions(_versions);
        _issue.store();
    }

    public static void updateIssueFieldFixForVersion(MutableIssue _issue, Collection _versions) {
        _issue.setFixVersions(_versions);
        _issue.store();
    }
}
