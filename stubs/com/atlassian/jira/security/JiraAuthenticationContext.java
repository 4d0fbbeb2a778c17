// Stand-in for the host's (JIRA) JiraAuthenticationContext.
package com.atlassian.jira.security;

import com.atlassian.jira.util.I18nHelper;

public interface JiraAuthenticationContext {

    I18nHelper getI18nHelper();
}
