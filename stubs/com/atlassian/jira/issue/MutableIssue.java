// Stand-in for the host's (JIRA) modifiable issue.
package com.atlassian.jira.issue;

import java.util.Collection;
import java.util.Map;

import com.atlassian.jira.bc.project.component.ProjectComponent;

public interface MutableIssue extends Issue {

    void setComponent(Collection<ProjectComponent> components);

    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();

    void store();
}
