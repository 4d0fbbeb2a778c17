// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.resolution.Resolution;

import java.sql.Timestamp;
import java.util.Collection;

public interface Issue {

    Long getId();

    String getKey();

    Long getWorkflowId();

    Resolution getResolution();

    Resolution getResolutionObject();

    Collection<Issue> getSubTaskObjects();

    Timestamp getTimestamp(String name);
}
