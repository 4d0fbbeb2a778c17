// Stand-in for the host's (JIRA) translation helper.
package com.atlassian.jira.util;

public interface I18nHelper {

    String getText(String key);

    String getText(String key, Object... arguments);
}
