// Stand-in for the host's (JIRA) worklog.
package com.atlassian.jira.issue.worklog;

import java.util.Date;

public interface Worklog {

    Date getUpdated();
}
