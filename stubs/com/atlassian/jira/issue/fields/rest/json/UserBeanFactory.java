// Stand-in for the host's (JIRA) factory of REST user beans.
package com.atlassian.jira.issue.fields.rest.json;

public interface UserBeanFactory {
}
