// Stand-in for the host's (JIRA) helper handed to web fragment conditions: the request and the project.
package com.atlassian.jira.plugin.webfragment.model;

import javax.servlet.http.HttpServletRequest;

import com.atlassian.jira.project.Project;

public class JiraHelper {

    private final HttpServletRequest request;
    private final Project project;

    public JiraHelper(HttpServletRequest _request, Project _project) {
        request = _request;
        project = _project;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public Project getProject() {
        return project;
    }
}
