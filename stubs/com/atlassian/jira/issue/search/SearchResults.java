// Stand-in for the host's (JIRA) search results.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface SearchResults {

    List<Issue> getIssues();
}
