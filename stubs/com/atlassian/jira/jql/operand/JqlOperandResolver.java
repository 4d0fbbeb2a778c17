// Stand-in for the host's (JIRA) JQL operand resolver.
package com.atlassian.jira.jql.operand;

public interface JqlOperandResolver {
}
