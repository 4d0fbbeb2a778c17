// Stand-in for the host's (JIRA) I18nBean: texts from a plug-in's i18n bundle, the key itself when it has no text.
package com.atlassian.jira.web.bean;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import com.atlassian.jira.util.I18nHelper;

public class I18nBean implements I18nHelper {

    private final ResourceBundle bundle;

    /** @param _bundleName the location of the descriptor's i18n resource, as "i18n.myaawf" */
    public I18nBean(String _bundleName) {
        bundle = ResourceBundle.getBundle(_bundleName, Locale.ROOT);
    }

    @Override
    public Locale getLocale() {
        return Locale.ROOT;
    }

    @Override
    public String getText(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    @Override
    public String getText(String key, String value1) {
        return format(key, value1);
    }

    @Override
    public String getText(String key, String value1, String value2) {
        return format(key, value1, value2);
    }

    private String format(String key, Object... values) {
        return bundle.containsKey(key) ? MessageFormat.format(bundle.getString(key), values) : key;
    }
}
