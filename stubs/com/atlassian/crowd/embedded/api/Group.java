// Stand-in for the host's (JIRA, Crowd) group.
package com.atlassian.crowd.embedded.api;

public interface Group {

    String getName();
}
