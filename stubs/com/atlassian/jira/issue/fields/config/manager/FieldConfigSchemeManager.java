// Stand-in for the host's (JIRA) FieldConfigSchemeManager.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface FieldConfigSchemeManager {

    FieldConfig getRelevantConfig(IssueContext issueContext, CustomField field);
}
