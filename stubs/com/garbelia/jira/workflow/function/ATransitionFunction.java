// Stand-in for the maker's base of workflow functions, conditions and validators: the (original) issue, the validators' errors.
package com.garbelia.jira.workflow.function;

import java.util.Iterator;
import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;
import fr.garbelia.logger.Logger;

public abstract class ATransitionFunction {

    /** The transient variable under which the host hands the issue as it was before the transition's changes. */
    public static final String ORIGINAL_ISSUE_KEY = "originalissueobject";

    protected final Logger log = Logger.getLogger(getClass());

    protected FieldManager fieldManager;
    /** Set on creation too: validators run through doValidate alone are never initialised. */
    protected CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
    private MutableIssue issue;
    private Issue originalIssue;

    private InvalidInputException invalidInputException = new InvalidInputException();

    public ATransitionFunction() {
    }

    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        fieldManager = ComponentAccessor.getFieldManager();
        customFieldManager = ComponentAccessor.getCustomFieldManager();
        issue = (MutableIssue) transientVars.get("issue");
        originalIssue = (Issue) transientVars.get(ORIGINAL_ISSUE_KEY);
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

    /** The user making the transition: the logged-in user. */
    public ApplicationUser getRemoteApplicationUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    public boolean hasOriginalIssue() {
        return originalIssue != null;
    }

    public Issue getOriginalIssue() {
        return originalIssue;
    }

    public I18nHelper getI18nBean() {
        return new I18nBean();
    }

    /** Reports the errors (field to message) to the workflow engine, which stops the transition. */
    protected void addErrors(Map errors) throws InvalidInputException {
        InvalidInputException exception = new InvalidInputException();
        for (Iterator it = errors.entrySet().iterator(); it.hasNext();) {
            Map.Entry error = (Map.Entry) it.next();
            exception.addError((String) error.getKey(), (String) error.getValue());
        }
        throw exception;
    }
}
