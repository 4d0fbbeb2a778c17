// Stand-in for the host's (JIRA) mutable issue.
package com.atlassian.jira.issue;

import java.util.Collection;

import com.atlassian.jira.bc.project.component.ProjectComponent;

public interface MutableIssue extends Issue {

    void setComponent(Collection<ProjectComponent> components);
}
