// Stand-in for the host's (JIRA) WatcherManager.
package com.atlassian.jira.issue.watchers;

import java.util.List;
import java.util.Locale;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

public interface WatcherManager {

    List<ApplicationUser> getWatchers(Issue issue, Locale userLocale);
}
