// Stand-in for the host's (JIRA) I18nHelper.
package com.atlassian.jira.util;

import java.util.Locale;

import com.atlassian.jira.user.ApplicationUser;

public interface I18nHelper {

    String getText(String key);

    String getText(String key, String value1);

    String getText(String key, String value1, String value2);

    Locale getLocale();

    interface BeanFactory {

        I18nHelper getInstance(ApplicationUser user);
    }
}
