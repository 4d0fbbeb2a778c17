// Stand-in for the host's (JIRA) field visibility manager.
package com.atlassian.jira.web;

public interface FieldVisibilityManager {
}
