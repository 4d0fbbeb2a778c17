// Stand-in for the host's (JIRA) IssueFactory.
package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericValue;

public interface IssueFactory {

    MutableIssue getIssue(GenericValue issue);
}
