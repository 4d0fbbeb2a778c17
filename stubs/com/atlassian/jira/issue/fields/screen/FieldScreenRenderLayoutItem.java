// Stand-in for the host's (JIRA) field item of a rendered screen.
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreenRenderLayoutItem {
}
