// Stand-in for the host's (JIRA) issue event bundle factory.
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public interface IssueEventBundleFactory {

    IssueEventBundle createWorkflowEventBundle(Long eventTypeId, Issue issue, ApplicationUser user, Comment comment,
            GenericValue changeGroup, Map<String, Object> params, boolean sendMail, String originalAssigneeId);

    IssueEventBundle createIssueUpdateEventBundle(Issue issue, GenericValue changeGroup, IssueUpdateBean issueUpdateBean, ApplicationUser user);
}
