// Stand-in for the host's (JIRA) issue.
package com.atlassian.jira.issue;

import java.util.Collection;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.project.version.Version;

public interface Issue {

    Resolution getResolutionObject();

    Object getCustomFieldValue(CustomField customField);

    Collection<Version> getAffectedVersions();

    Collection<Version> getFixVersions();
}
