// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;

public interface ConstantsManager {

    Status getStatus(String id);
}
