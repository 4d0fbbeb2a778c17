// Stand-in for the host's (JIRA) read-only text custom field type.
package com.atlassian.jira.issue.customfields.impl;

public abstract class ReadOnlyCFType extends TextCFType {
}
