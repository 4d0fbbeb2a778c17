// Stand-in for the host's (JIRA) columns of a filter.
package com.atlassian.jira.issue.fields.layout.column;

import java.util.List;

public interface EditableColumnLayout {

    List<ColumnLayoutItem> getColumnLayoutItems();
}
