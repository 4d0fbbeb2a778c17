// Stand-in for the host's (JIRA) VelocityRequestContextFactory.
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContextFactory {

    VelocityRequestContext getJiraVelocityRequestContext();
}
