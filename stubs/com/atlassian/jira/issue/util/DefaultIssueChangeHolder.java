// Stand-in for the host's (JIRA) plain holder of the changes made to an issue.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;

import java.util.ArrayList;
import java.util.List;

public class DefaultIssueChangeHolder implements IssueChangeHolder {

    private final List<ChangeItemBean> changeItems = new ArrayList<ChangeItemBean>();

    public List<ChangeItemBean> getChangeItems() {
        return changeItems;
    }

    public void addChangeItem(ChangeItemBean changeItem) {
        changeItems.add(changeItem);
    }
}
