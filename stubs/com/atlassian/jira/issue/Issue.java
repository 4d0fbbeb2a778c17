// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.user.ApplicationUser;

public interface Issue extends IssueContext {

    Long getId();

    String getKey();

    ApplicationUser getAssignee();

    ApplicationUser getReporter();

    Long getWorkflowId();
}
