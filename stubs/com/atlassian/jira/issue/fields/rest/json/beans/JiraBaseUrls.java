// Stand-in for the host's (JIRA) base URLs.
package com.atlassian.jira.issue.fields.rest.json.beans;

public interface JiraBaseUrls {
}
