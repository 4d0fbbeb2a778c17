// Stand-in for the host's (JIRA) FieldManager.
package com.atlassian.jira.issue.fields;

public interface FieldManager {

    Field getField(String id);

    boolean isCustomField(Field field);

    boolean isOrderableField(Field field);

    boolean isOrderableField(String id);

    OrderableField getOrderableField(String id);

    OrderableField getProjectField();

    OrderableField getIssueTypeField();
}
