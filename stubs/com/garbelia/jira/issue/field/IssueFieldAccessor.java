// Stand-in for the maker's library access to issue field values.
package com.garbelia.jira.issue.field;

import java.sql.Timestamp;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public class IssueFieldAccessor {

    private static final IssueFieldAccessor INSTANCE = new IssueFieldAccessor();

    public static IssueFieldAccessor getInstance() {
        return INSTANCE;
    }

    /** The stored value of the date custom field of that name; null when the field or the value is missing. */
    public Timestamp getCustomFieldDateValue(Issue issue, String customFieldName) {
        CustomField customField = ComponentAccessor.getCustomFieldManager().getCustomFieldObjectByName(customFieldName);
        return customField == null ? null : (Timestamp) issue.getCustomFieldValue(customField);
    }
}
