// Stand-in for the host's (JIRA) ApplicationProperties.
package com.atlassian.jira.config.properties;

public interface ApplicationProperties {

    String getEncoding();
}
