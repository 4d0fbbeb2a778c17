// Stand-in for the host's (JIRA) orderable field.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.customfields.OperationContext;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenRenderLayoutItem;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;

import java.util.Collection;
import java.util.Map;

public interface OrderableField extends Field {

    void createValue(Issue issue, Object value);

    void populateFromParams(Map fieldValuesHolder, Map parameters);

    void populateDefaults(Map fieldValuesHolder, Issue issue);

    void populateForMove(Map fieldValuesHolder, Issue originalIssue, Issue targetIssue);

    void validateParams(OperationContext operationContext, ErrorCollection errors, I18nHelper i18n, Issue issue, FieldScreenRenderLayoutItem item);

    MessagedResult needsMove(Collection originalIssues, Issue targetIssue, FieldLayoutItem targetFieldLayoutItem);

    boolean isShown(Issue issue);

    void updateIssue(FieldLayoutItem fieldLayoutItem, MutableIssue issue, Map fieldValuesHolder);

    void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder changeHolder);

    boolean hasValue(Issue issue);

    boolean canRemoveValueFromIssueObject(Issue issue);

    void removeValueFromIssueObject(MutableIssue issue);
}
