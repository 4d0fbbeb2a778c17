// Stand-in for the host's (JIRA) OfBizDelegator.
package com.atlassian.jira.ofbiz;

public interface OfBizDelegator {
}
