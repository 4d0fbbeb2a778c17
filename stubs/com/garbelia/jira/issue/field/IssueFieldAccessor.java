// Stand-in for the maker's issue field writer: sets a version field of an issue and stores the issue.
package com.garbelia.jira.issue.field;

import com.atlassian.jira.issue.MutableIssue;

import java.util.Collection;

public class IssueFieldAccessor {

    public static void updateIssueFieldAffectedVersion(MutableIssue _issue, Collection _versions) {
        _issue.setAffectedVersions(_versions);
        _issue.store();
    }

    public static void updateIssueFieldFixForVersion(MutableIssue _issue, Collection _versions) {
        _issue.setFixVersions(_versions);
        _issue.store();
    }
}
