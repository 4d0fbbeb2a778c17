// Stand-in for the host's (JIRA) number custom field type.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public class NumberCFType implements CustomFieldType {
}
