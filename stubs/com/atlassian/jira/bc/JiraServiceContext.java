// Stand-in for the host's (JIRA) service context.
package com.atlassian.jira.bc;

public interface JiraServiceContext {
}
