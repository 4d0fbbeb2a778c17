// Stand-in for the host's (JIRA) JiraAuthenticationContext.
package com.atlassian.jira.security;

public interface JiraAuthenticationContext {
}
