// Stand-in for the maker's library base of validators: runs doValidate, then throws the errors it collected.
package com.garbelia.jira.workflow.function;

import java.util.Iterator;
import java.util.Map;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.Field;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.logger.Logger;

public abstract class ATransitionValidator extends ATransitionFunction implements Validator, ITransitionValidator {

    protected static final Logger log = Logger.getLogger(ATransitionValidator.class);

    /** The transient variables of the validation running on this thread, for validators run through doValidate alone. */
    private static final ThreadLocal<Map> CURRENT_TRANSIENT_VARS = new ThreadLocal<Map>();

    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        Map outer = CURRENT_TRANSIENT_VARS.get();
        CURRENT_TRANSIENT_VARS.set(transientVars);
        try {
            init(transientVars, args, ps);
            doValidate(transientVars, args, ps);
        } finally {
            CURRENT_TRANSIENT_VARS.set(outer);
        }
        InvalidInputException errors = getInvalidInputException();
        if (!errors.getErrors().isEmpty() || !errors.getGenericErrors().isEmpty()) {
            throw errors;
        }
    }

    public abstract void doValidate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException;

    /** The issue kept by init, else the one of the validation running on this thread. */
    @Override
    public MutableIssue getIssue() {
        if (super.getIssue() == null && CURRENT_TRANSIENT_VARS.get() != null) {
            setIssue(getIssue(CURRENT_TRANSIENT_VARS.get()));
        }
        return super.getIssue();
    }

    public void setError(Field field, String keyOrText) {
        setError(field == null ? null : field.getId(), keyOrText);
    }

    /** Adds the errors of another validation to these. */
    public void addErrors(InvalidInputException other) {
        if (other == null) {
            return;
        }
        for (Iterator iterator = other.getGenericErrors().iterator(); iterator.hasNext();) {
            getInvalidInputException().addError((String) iterator.next());
        }
        for (Iterator iterator = other.getErrors().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry error = (Map.Entry) iterator.next();
            getInvalidInputException().addError((String) error.getKey(), (String) error.getValue());
        }
    }

    public Object getValueOfModifiedField(Field field) {
        return getValueOfModifiedField(field.getId());
    }

    /** A validator descriptor of the class with the given maximum count of selected values. */
    public static ValidatorDescriptor makeDescriptor(String selectedCount, String className) {
        ValidatorDescriptor descriptor = DescriptorFactory.getFactory().createValidatorDescriptor();
        descriptor.setType("class");
        descriptor.getArgs().put("class.name", className);
        descriptor.getArgs().put("selectedCount", selectedCount);
        return descriptor;
    }
}
