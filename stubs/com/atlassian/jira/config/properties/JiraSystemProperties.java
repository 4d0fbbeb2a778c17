// Stand-in for the host's (JIRA) system properties: the JVM's own.
package com.atlassian.jira.config.properties;

public final class JiraSystemProperties {

    private static final JiraSystemProperties INSTANCE = new JiraSystemProperties();

    private JiraSystemProperties() {
    }

    public static JiraSystemProperties getInstance() {
        return INSTANCE;
    }

    public String setProperty(String key, String value) {
        return System.setProperty(key, value);
    }
}
