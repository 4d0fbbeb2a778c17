// Stand-in for the host's (JIRA) i18n bean: reads the plug-in's i18n file, gives back the key when it has no text.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.util.I18nHelper;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18nBean implements I18nHelper {

    private static final String BUNDLE = "i18n.myaawf";

    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    public String getText(String key, Object... parameters) {
        try {
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), parameters);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
