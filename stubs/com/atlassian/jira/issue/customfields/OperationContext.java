// Stand-in for the host's (JIRA) context of an issue operation.
package com.atlassian.jira.issue.customfields;

import java.util.Map;

public interface OperationContext {

    Map getFieldValuesHolder();
}
