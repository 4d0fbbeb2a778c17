// Stand-in for the host's (JIRA) CustomFieldManager.
package com.atlassian.jira.issue;

import java.util.List;

import com.atlassian.jira.issue.fields.CustomField;

public interface CustomFieldManager {

    CustomField getCustomFieldObject(String id);

    CustomField getCustomFieldObjectByName(String name);

    List<CustomField> getCustomFieldObjects();
}
