// Stand-in for the host's (JIRA) turning of a change holder into an issue update.
package com.atlassian.jira.issue.util.transformers;

import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.user.ApplicationUser;

public class IssueChangeHolderTransformer {

    public static IssueUpdateBean toIssueUpdateBean(IssueChangeHolder changeHolder, Long eventTypeId, ApplicationUser user, boolean sendMail) {
        return new IssueUpdateBean(changeHolder.getChangeItems(), eventTypeId, user, sendMail);
    }
}
