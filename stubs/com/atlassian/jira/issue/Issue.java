// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;
import java.util.Set;

import org.ofbiz.core.entity.GenericValue;

public interface Issue {

    Long getId();

    String getKey();

    boolean isCreated();

    Issue getParentObject();

    Collection<Issue> getSubTaskObjects();

    Priority getPriority();

    Collection<ProjectComponent> getComponents();

    Collection<ProjectComponent> getComponentObjects();

    Collection<Version> getAffectedVersions();

    Collection<Version> getFixVersions();

    Set<Label> getLabels();

    Resolution getResolutionObject();

    Object getCustomFieldValue(CustomField customField);

    GenericValue getGenericValue();
}
