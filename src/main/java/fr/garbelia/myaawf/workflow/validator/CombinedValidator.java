package fr.garbelia.myaawf.workflow.validator;

import com.garbelia.commons.component.ComponentManagerProxy;
import com.garbelia.jira.workflow.function.ATransitionValidator;
import com.garbelia.jira.workflow.function.ITransitionValidator;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.issue.fields.Field;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Combines multiple validators into a single validator.
 */
public class CombinedValidator extends ATransitionValidator implements Validator, ITransitionValidator {

    /**
     * Filled on the first call and reused afterwards, so later args are ignored unless
     * setValidatorFQCNs replaces the list.
     */
    List validatorFQCNs = null;

    /**
     * Validates each validator in the combination
     * 
     * @param transientVars map containing all the transient variables
     * @param args map containing all the workflow arguments
     * @param ps propertySet
     * @throws InvalidInputException
     * @throws WorkflowException
     */
    @Override
    public void doValidate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }
        // Validate each validator listed in the "validators" argument
        for (Iterator iter = getValidatorFQCNs(args).iterator(); iter.hasNext();) {
            // Each name must be the fully qualified name of a class that implements Validator.
            String validatorFQCN = (String) iter.next();
            try {
                Class<Validator> validatorClass = ClassLoaderUtils.loadClass(validatorFQCN, this.getClass());
                // A new instance is created for each validation, with no constructor arguments.
                Validator validator = ComponentManagerProxy.loadComponent(validatorClass, Collections.emptyList());
                if (validator instanceof ITransitionValidator) {
                    ITransitionValidator transitionValidator = (ITransitionValidator) validator;
                    // Nested validators receive this validator's own args, so every key they read
                    // must be present in the combined descriptor.
                    transitionValidator.doValidate(transientVars, args, ps);
                    // Errors are collected rather than thrown, so every listed validator runs and
                    // all of their messages accumulate.
                    addErrors(transitionValidator.getInvalidInputException());
                } else {
                    try {
                        validator.validate(transientVars, args, ps);
                    } catch (InvalidInputException ie) {
                        // A plain Validator's failure is merged in the same way, so it does not
                        // stop the remaining validators.
                        addErrors(ie);
                    }
                }
            } catch (ClassNotFoundException e) {
                // An unknown class name is recorded as an error with no field, and the loop goes
                // on with the next name.
                setError((Field) null, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Retrieves all validator fully qualified class names as a list from the workflow arguments. The result is cached
     * in the instance.<br/>
     * 
     * @param args arguments provided by the workflow
     * @return a list of fully qualified class name
     */
    public List getValidatorFQCNs(Map args) {
        if (validatorFQCNs == null) {
            validatorFQCNs = new ArrayList();
            String validators = (String) args.get("validators");
            // StringTokenizer skips empty tokens, so "a,,b" yields two names. Spaces are kept, so
            // "a, b" yields " b".
            StringTokenizer st = new StringTokenizer(validators, ",");
            while (st.hasMoreTokens()) {
                validatorFQCNs.add(st.nextToken());
            }
        }
        return validatorFQCNs;
    }

    public void setValidatorFQCNs(List validatorFQCNs) {
        this.validatorFQCNs = validatorFQCNs;
    }

    public static ValidatorDescriptor makeDescriptor(String selectedCount) {
        return makeDescriptor(selectedCount, CombinedValidator.class.getName());
    }
}
