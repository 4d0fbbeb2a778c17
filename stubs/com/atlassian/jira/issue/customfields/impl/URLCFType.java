// Stand-in for the host's (JIRA) URL custom field type.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public abstract class URLCFType implements CustomFieldType {
}
