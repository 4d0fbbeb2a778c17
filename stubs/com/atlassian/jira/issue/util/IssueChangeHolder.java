// Stand-in for the host's (JIRA) holder of the changes made to an issue.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;

import java.util.List;

public interface IssueChangeHolder {

    List<ChangeItemBean> getChangeItems();

    void addChangeItem(ChangeItemBean changeItem);
}
