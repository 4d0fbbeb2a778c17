// Stand-in for the host's (JIRA) translation helper.
package com.atlassian.jira.util;

import java.util.Locale;

import com.atlassian.jira.user.ApplicationUser;

public interface I18nHelper {

    String getText(String key);

    String getText(String key, String value1);

    String getText(String key, String value1, String value2);

    String getText(String key, String value1, String value2, String value3);

    /** The parameters are an Object[], or a single value. */
    String getText(String key, Object parameters);

    Locale getLocale();

    interface BeanFactory {

        I18nHelper getInstance(ApplicationUser user);
    }
}
