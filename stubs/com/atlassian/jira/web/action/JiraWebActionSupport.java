// Stand-in for the host's (JIRA) base of web actions.
package com.atlassian.jira.web.action;

import webwork.action.ActionSupport;

public class JiraWebActionSupport extends ActionSupport {
}
