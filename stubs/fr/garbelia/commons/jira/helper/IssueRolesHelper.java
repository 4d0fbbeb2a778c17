// Stand-in for the maker's library: the users holding an issue role.
package fr.garbelia.commons.jira.helper;

import java.util.Collection;
import java.util.Locale;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.vote.VoteManager;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.atlassian.jira.user.ApplicationUser;

public final class IssueRolesHelper {

    public static Collection<ApplicationUser> getWatchers(WatcherManager _watcherManager, Locale _locale, Issue _issue) {
        return _watcherManager.getWatchers(_issue, _locale);
    }

    public static Collection<ApplicationUser> getVoters(VoteManager _voteManager, Locale _locale, Issue _issue) {
        return _voteManager.getVoters(_issue, _locale);
    }
}
