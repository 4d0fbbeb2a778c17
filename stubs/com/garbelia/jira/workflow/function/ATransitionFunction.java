// Stand-in for the maker's library base of workflow functions, conditions and validators: the issue in transition.
package com.garbelia.jira.workflow.function;

import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.util.I18nHelper;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

public abstract class ATransitionFunction {

    protected CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();

    private MutableIssue issue;

    private InvalidInputException invalidInputException = new InvalidInputException();

    /** Keeps the issue of the transient variables. */
    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        setIssue(getIssue(transientVars));
    }

    public MutableIssue getIssue(Map transientVars) {
        return (MutableIssue) transientVars.get("issue");
    }

    public MutableIssue getIssue() {
        return issue;
    }

    public void setIssue(MutableIssue _issue) {
        issue = _issue;
    }

    /** The value set on the field in this transition and not stored yet; null when none is. */
    public Object getValueOfModifiedField(String fieldId) {
        Map<String, ModifiedValue> modifiedFields = getIssue().getModifiedFields();
        ModifiedValue modifiedValue = modifiedFields == null ? null : modifiedFields.get(fieldId);
        return modifiedValue == null ? null : modifiedValue.getNewValue();
    }

    public I18nHelper getI18nBean() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    /** Records an error on the field (a general one when the field id is null), its text read through i18n. */
    public void setError(String fieldId, String keyOrText) {
        String text = getI18nBean().getText(keyOrText);
        if (fieldId == null) {
            invalidInputException.addError(text);
        } else {
            invalidInputException.addError(fieldId, text);
        }
    }

    /** The errors recorded so far. */
    public InvalidInputException getInvalidInputException() {
        return invalidInputException;
    }
}
