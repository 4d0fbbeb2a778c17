// Stand-in for the host's (JIRA) VelocityRequestContext.
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContext {

    String getBaseUrl();
}
