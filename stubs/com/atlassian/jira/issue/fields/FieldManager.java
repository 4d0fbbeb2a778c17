// Stand-in for the host's (JIRA) FieldManager.
package com.atlassian.jira.issue.fields;

public interface FieldManager {

    boolean isOrderableField(String id);

    OrderableField getOrderableField(String id);
}
