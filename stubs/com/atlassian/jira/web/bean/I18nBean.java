// Stand-in for the host's (JIRA) I18nBean: the plug-in's i18n texts; the key itself when it has no text.
package com.atlassian.jira.web.bean;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import com.atlassian.jira.util.I18nHelper;

public class I18nBean implements I18nHelper {

    private static final String I18N_FILE = "i18n/myaawf.properties";

    private final Properties texts = new Properties();

    public I18nBean() {
        try (InputStream in = I18nBean.class.getClassLoader().getResourceAsStream(I18N_FILE)) {
            if (in != null) {
                texts.load(in);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + I18N_FILE, e);
        }
    }

    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    public String getText(String key, String value1) {
        return getText(key, new Object[] { value1 });
    }

    public String getText(String key, Object parameters) {
        String text = texts.getProperty(key, key);
        Object[] values = parameters instanceof Object[] ? (Object[]) parameters : new Object[] { parameters };
        return MessageFormat.format(text, values);
    }
}
