// Stand-in for the host's (JIRA) base of custom field types whose value is calculated, not stored.
package com.atlassian.jira.issue.customfields.impl;

public abstract class CalculatedCFType<T, S> extends AbstractCustomFieldType<T, S> {
}
