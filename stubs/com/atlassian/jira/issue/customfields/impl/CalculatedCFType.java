// Stand-in for the host's (JIRA) base of calculated (not stored) custom field types.
package com.atlassian.jira.issue.customfields.impl;

public abstract class CalculatedCFType<T, S> extends AbstractCustomFieldType<T, S> {
}
