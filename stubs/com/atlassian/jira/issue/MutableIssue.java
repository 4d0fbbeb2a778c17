// Stand-in for the host's (JIRA) mutable issue.
package com.atlassian.jira.issue;

import java.util.Map;

public interface MutableIssue extends Issue {

    /** The values set on the issue and not stored yet, by field id. */
    Map<String, ModifiedValue> getModifiedFields();
}
