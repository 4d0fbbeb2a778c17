// Stand-in for the host's (JIRA) FieldValidationException.
package com.atlassian.jira.issue.customfields.impl;

public class FieldValidationException extends RuntimeException {
}
