// Stand-in for the host's (JIRA) base of the text system fields (summary, description, environment).
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;

public abstract class AbstractTextSystemField implements NavigableField, OrderableField {

    public abstract Object getValueFromIssue(Issue issue);
}
