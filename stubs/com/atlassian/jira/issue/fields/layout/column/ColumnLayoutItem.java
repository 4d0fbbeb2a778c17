// Stand-in for the host's (JIRA) column of a filter.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.NavigableField;

import java.util.Map;

public interface ColumnLayoutItem {

    NavigableField getNavigableField();

    String getHtml(Map displayParams, Issue issue);
}
