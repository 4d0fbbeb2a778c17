// Stand-in for the host's (JIRA) mutable issue.
package com.atlassian.jira.issue;

import java.util.Map;

public interface MutableIssue extends Issue {

    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();

    void store();
}
