// Stand-in for the host's (JIRA) vote manager.
package com.atlassian.jira.issue.vote;

import java.util.List;
import java.util.Locale;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

public interface VoteManager {

    List<ApplicationUser> getVoters(Issue issue, Locale locale);
}
