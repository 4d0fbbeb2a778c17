// Stand-in for the host's (JIRA) VoteManager.
package com.atlassian.jira.issue.vote;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.Locale;

public interface VoteManager {

    Collection<ApplicationUser> getVoters(Issue issue, Locale locale);
}
