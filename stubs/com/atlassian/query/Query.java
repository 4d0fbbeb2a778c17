// Stand-in for the host's (JIRA) search query.
package com.atlassian.query;

public interface Query {
}
