// Stand-in for the host's (JIRA) base of custom field types whose value is calculated, not stored.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public abstract class CalculatedCFType implements CustomFieldType {
}
