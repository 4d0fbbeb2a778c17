// Stand-in for the host's (JIRA) FieldManager.
package com.atlassian.jira.issue.fields;

import java.util.Set;

public interface FieldManager {

    Field getField(String id);

    boolean isCustomField(Field field);

    boolean isOrderableField(String id);

    OrderableField getOrderableField(String id);

    Set<NavigableField> getAllAvailableNavigableFields() throws FieldException;

    Set<Field> getAllSearchableFields();

    boolean isOrderableField(Field field);

    OrderableField getProjectField();

    OrderableField getIssueTypeField();
}
