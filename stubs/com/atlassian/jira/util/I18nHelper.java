// Stand-in for the host's (JIRA) i18n helper.
package com.atlassian.jira.util;

public interface I18nHelper {

    String getText(String key);

    String getText(String key, Object... parameters);
}
