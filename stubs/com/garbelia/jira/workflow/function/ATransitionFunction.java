// Stand-in for the maker's base of workflow functions: keeps the issue of the running transition and
// hands the host services and messages to its subclasses.
package com.garbelia.jira.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;

import java.util.Map;

public abstract class ATransitionFunction {

    protected final Logger log = Logger.getLogger(getClass());

    protected FieldManager fieldManager = ComponentAccessor.getFieldManager();

    protected CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();

    private MutableIssue issue;

    private Issue originalIssue;

    private InvalidInputException invalidInputException = new InvalidInputException();

    /** Keeps the issue of transient variable "issue" and the issue as it was before the transition ("originalissueobject"). */
    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        issue = (MutableIssue) transientVars.get("issue");
        originalIssue = (Issue) transientVars.get("originalissueobject");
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

    public Issue getOriginalIssue() {
        return originalIssue;
    }

    public boolean hasOriginalIssue() {
        return originalIssue != null;
    }

    public I18nHelper getI18nBean() {
        return new I18nBean();
    }
}
