// Stand-in for the host's (JIRA) base of custom field types: T is the value, S one item of it.
package com.atlassian.jira.issue.customfields.impl;

import java.util.ArrayList;
import java.util.List;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigItemType;
import com.atlassian.jira.util.I18nHelper;

public abstract class AbstractCustomFieldType<T, S> implements CustomFieldType {

    public abstract T getValueFromIssue(CustomField field, Issue issue);

    public abstract String getStringFromSingularObject(S singularObject);

    public abstract S getSingularObjectFromString(String string) throws FieldValidationException;

    /**
     * Gives an empty list in this stub, unlike JIRA, whose base type lists a default-value
     * configuration item.
     */
    public List<FieldConfigItemType> getConfigurationItemTypes() {
        return new ArrayList<FieldConfigItemType>();
    }

    protected I18nHelper getI18nBean() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }
}
