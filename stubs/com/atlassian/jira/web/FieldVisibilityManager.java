// Stand-in for the host's (JIRA) FieldVisibilityManager.
package com.atlassian.jira.web;

import com.atlassian.jira.issue.Issue;

public interface FieldVisibilityManager {

    boolean isFieldHidden(String fieldId, Issue issue);
}
