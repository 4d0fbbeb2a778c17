// Stand-in for the host's (JIRA) project component.
package com.atlassian.jira.bc.project.component;

public interface ProjectComponent {
}
