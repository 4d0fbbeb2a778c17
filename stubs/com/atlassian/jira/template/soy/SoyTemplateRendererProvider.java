// Stand-in for the host's (JIRA) Soy renderer provider.
package com.atlassian.jira.template.soy;

public interface SoyTemplateRendererProvider {
}
