// Stand-in for the host's (JIRA) column layout manager.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;

public interface ColumnLayoutManager {

    EditableColumnLayout getEditableSearchRequestColumnLayout(ApplicationUser user, SearchRequest searchRequest);
}
