// Stand-in for the host's (JIRA) translation bean: reads the plug-in's i18n file, gives back the key when it has no text.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class I18nBean implements I18nHelper {

    private static final String BUNDLE = "i18n/myaawf.properties";

    private final Properties texts = new Properties();

    public I18nBean() {
        try (InputStream in = I18nBean.class.getClassLoader().getResourceAsStream(BUNDLE)) {
            if (in != null) {
                texts.load(in);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + BUNDLE, e);
        }
    }

    public I18nBean(ApplicationUser user) {
        this();
    }

    public String getText(String key) {
        return texts.getProperty(key, key);
    }

    public String getText(String key, Object... arguments) {
        String text = texts.getProperty(key);
        return text == null ? key : MessageFormat.format(text, arguments);
    }
}
