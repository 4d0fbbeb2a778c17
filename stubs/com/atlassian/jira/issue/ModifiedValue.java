// Stand-in for the host's (JIRA) modified field value.
package com.atlassian.jira.issue;

public interface ModifiedValue {

    Object getNewValue();
}
