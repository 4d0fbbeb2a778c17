// Stand-in for the host's (JIRA) translation helper: the plug-in's i18n file, {0} parameters, the key when no text.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

public class I18nBean implements I18nHelper {

    public static final String RESOURCE = "i18n/myaawf.properties";

    private static Properties texts;

    public I18nBean() {
    }

    /**
     * This stub ignores the user, unlike the host's I18nBean, which takes its locale from the
     * user's preferences.
     */
    public I18nBean(ApplicationUser user) {
    }

    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    public String getText(String key, String value1) {
        return getText(key, new Object[] { value1 });
    }

    public String getText(String key, String value1, String value2) {
        return getText(key, new Object[] { value1, value2 });
    }

    public String getText(String key, String value1, String value2, String value3) {
        return getText(key, new Object[] { value1, value2, value3 });
    }

    public String getText(String key, Object parameters) {
        String text = texts().getProperty(key);
        if (text == null) {
            return key;
        }
        return MessageFormat.format(text, parameters instanceof Object[] ? (Object[]) parameters : new Object[] { parameters });
    }

    /** The one file it reads is in no particular language: the JVM's locale. */
    public Locale getLocale() {
        return Locale.getDefault();
    }

    private static synchronized Properties texts() {
        if (texts == null) {
            Properties loaded = new Properties();
            try (InputStream in = I18nBean.class.getClassLoader().getResourceAsStream(RESOURCE)) {
                if (in != null) {
                    loaded.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + RESOURCE, e);
            }
            texts = loaded;
        }
        return texts;
    }
}
