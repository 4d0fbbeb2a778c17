// Stand-in for the host's (JIRA) date time custom field type.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public abstract class DateTimeCFType implements CustomFieldType {
}
