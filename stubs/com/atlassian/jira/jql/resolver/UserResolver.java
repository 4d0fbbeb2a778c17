// Stand-in for the host's (JIRA) JQL user resolver.
package com.atlassian.jira.jql.resolver;

public interface UserResolver {
}
