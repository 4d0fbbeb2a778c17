// Stand-in for the maker's library: the issues a search found.
package com.garbelia.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public class IssueSearchResults {

    private final List<Issue> issues;

    public IssueSearchResults(List<Issue> _issues) {
        issues = _issues;
    }

    public List<Issue> getIssues() {
        return issues;
    }
}
