// Stand-in for the host's (JIRA) helper handed to web fragment conditions: the request and the project.
package com.atlassian.jira.plugin.webfragment.model;

import javax.servlet.http.HttpServletRequest;

import com.atlassian.jira.project.Project;

public class JiraHelper {

    public JiraHelper(HttpServletRequest _request, Project _project) {
    }
}
