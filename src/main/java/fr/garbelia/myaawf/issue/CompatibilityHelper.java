/*
 * Static pass-through helpers for Jira user, vote, component and authentication calls. Each method
 * either forwards its arguments to one Jira call or returns its argument unchanged, and the class
 * keeps no state.
 */
package fr.garbelia.myaawf.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.vote.VoteManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.Locale;

public class CompatibilityHelper {

    public static void setComponents(final MutableIssue _issue, Collection<ProjectComponent> _components) {
        _issue.setComponent(_components);
    }

    /**
     * Returns the very reference it receives, with no lookup or copy, and the same holds for the
     * two methods after it.
     */
    public static ApplicationUser toApplicationUser(ApplicationUser user) {
        return user;
    }

    public static ApplicationUser toUser(ApplicationUser user) {
        return user;
    }

    public static Collection<ApplicationUser> toUsers(Collection<ApplicationUser> userCollection) {
        return userCollection;
    }

    public static ApplicationUser getLoggedInApplicationUser(JiraAuthenticationContext authContext) {
        return authContext.getLoggedInUser();
    }

    /**
     * The search service is looked up in the component registry on each call, not cached.
     */
    public static UserSearchService getUserSearchService() {
        return ComponentAccessor.getComponent(UserSearchService.class);
    }

    /**
     * The locale goes to the vote manager unchanged.
     */
    public static Collection<ApplicationUser> getVoters(VoteManager voteManager, Issue issue, Locale locale) {
        return voteManager.getVoters(issue, locale);
    }

}
