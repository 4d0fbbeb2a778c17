// Stand-in for the host's (JIRA) system field VotesSystemField.
package com.atlassian.jira.issue.fields;

public abstract class VotesSystemField implements Field {
}
