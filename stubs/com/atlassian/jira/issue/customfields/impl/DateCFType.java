// Stand-in for the host's (JIRA) date picker custom field type.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public abstract class DateCFType implements CustomFieldType {
}
