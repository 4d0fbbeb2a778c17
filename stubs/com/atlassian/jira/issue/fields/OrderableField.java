// Stand-in for the host's (JIRA) orderable field.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;

public interface OrderableField extends Field {

    void createValue(Issue issue, Object value);
}
