// Stand-in for the host's (JIRA) Field.
package com.atlassian.jira.issue.fields;

public interface Field {

    String getId();

    String getName();
}
