// Stand-in for the host's (JIRA) I18nHelper.
package com.atlassian.jira.util;

public interface I18nHelper {

    String getText(String key);

    String getText(String key, String value1);

    /** The parameters are one value or an array of values, for {0}, {1}... */
    String getText(String key, Object parameters);
}
