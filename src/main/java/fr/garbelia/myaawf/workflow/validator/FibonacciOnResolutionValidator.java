/*
 * Checks during a workflow transition that, when the issue's resolution is one of the configured
 * resolution ids, a configured number custom field holds a Fibonacci number no greater than a
 * configured maximum. The settings come from the arguments "resolutionsSelected",
 * "customFieldSelected" and "fibonacciMaxValue", which makeDescriptor writes. validate picks the
 * resolution id to test and calls performSecondValidation. That method records a field error
 * through setError and throws InvalidInputException at the first check that fails. When the
 * licence is invalid, nothing is checked.
 */
package fr.garbelia.myaawf.workflow.validator;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.util.I18nHelper;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.ofbiz.core.entity.GenericValue;

/**
 * validate is the entry point, reached through the Validator interface; the instance keeps the
 * parsed resolution ids between calls.
 */
public class FibonacciOnResolutionValidator extends ATransitionFunction implements Validator {

    protected static final Logger log = Logger.getLogger(FibonacciOnResolutionValidator.class);

    /** the resolutionIds for which to validate this workflow function */
    protected List<String> resolutionIds = null;

    @Override
    public void validate(final Map transientVars, final Map args, final PropertySet ps) throws InvalidInputException, WorkflowException {

        // With an invalid licence the transition passes unchecked.
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }

        I18nHelper i18nBean = getI18nBean();
        // Stores the issue from the transient variables so the later getIssue() calls in this
        // method and in performSecondValidation read this transition's issue.
        setIssue(getIssue(transientVars));

        // Get parameters
        initResolutionIds(args);
        // first determine the resolution value

        String issueValue = null;
        String modifiedValue = null;

        // Get the Resolution of the issue
        final Resolution resolution = getIssue().getResolutionObject();
        // An unresolved issue leaves issueValue null, which never matches, since the parsed id
        // list holds only non-empty tokens.
        if (resolution != null) {
            issueValue = resolution.getId();
        }

        // Get the Resolution that is going to be modified
        final Resolution targetResolution = getTargetResolution();
        // When no resolution is being set, the number check runs only when the current resolution
        // is one of the configured ids.
        if (targetResolution == null) {
            log.warn(i18nBean.getText("myaawf.workflow.validator.fibonacci.error.field.missing.validation.unevaluated"));
            if (getResolutionIds().contains(issueValue)) {
                performSecondValidation(transientVars, args, ps, i18nBean, resolution);
            }
        } else {
            modifiedValue = targetResolution.getId();
            // A target resolution whose id is null falls back to the current id; otherwise the
            // target wins, e.g. an issue resolved as "1" moving to "3" is tested against "3".
            if (modifiedValue != null) {
                issueValue = modifiedValue;
            }
            final String resolutionId = issueValue.toString();

            if (getResolutionIds().contains(resolutionId)) {
                performSecondValidation(transientVars, args, ps, i18nBean, resolution);
            }
        }
    }

    /**
     * Returns null when the transition does not change the resolution, which makes validate fall
     * back to the current resolution.
     */
    private Resolution getTargetResolution() {

        Resolution resolution = null;
        // get the modified resolution value
        final Object oResolution = this.getValueOfModifiedField("resolution");
        if (oResolution != null) {
            String resolutionId = null;
            if (oResolution instanceof Resolution) {
                // the modified value is already a Resolution
                resolution = (Resolution) oResolution;
            } else {
                // otherwise it is a GenericValue
                final GenericValue gvResolution = (GenericValue) oResolution;
                // A GenericValue carries only the raw row, so its "id" is looked up in the
                // ConstantsManager to get a Resolution object.
                resolutionId = gvResolution.getString("id");
                // Get the Resolution appropriate to the one it was set to
                resolution = ComponentAccessor.getConstantsManager().getResolution(resolutionId);
            }
        }
        return resolution;
    }

    protected void performSecondValidationOnComment(final Map transientVars, final Map args, final PropertySet ps, final I18nHelper i18nBean,
            final Resolution resolution) throws InvalidInputException, WorkflowException {
        String comment = (String) transientVars.get("comment");
        // noNull turns a missing comment into "", so a null and an empty comment both fail the
        // same test.
        comment = TextUtils.noNull(comment);
        if (comment.equals("")) {
            // No Comment
            setError("comment", "myaawf.workflow.validator.message.nocomment");
            throw new InvalidInputException(i18nBean.getText("myaawf.workflow.validator.message.nocomment.for.resolution", resolution
                    .getNameTranslation(i18nBean)));
        }
    }

    /**
     * The number is read from the issue's stored custom field value. The checks run in order
     * (missing, above maximum, not Fibonacci), and only the first failure is reported.
     */
    protected void performSecondValidation(final Map transientVars, final Map args, final PropertySet ps, final I18nHelper i18nBean,
            final Resolution resolution) throws InvalidInputException, WorkflowException {
        // Check also the Second Selected Field
        final String customFieldId = getCustomFieldId(args);
        final CustomField customField = customFieldManager.getCustomFieldObject(customFieldId);
        if (customField != null) {
            // Lets now validate the second one
            final Object value = getIssue().getCustomFieldValue(customField);

            // When the maximum argument is missing this is -1, so any value of 0 or more fails the
            // maximum check below.
            final int maxValue = getMaximumFibonacciValue(args);
            if (value == null) {
                // Number field is missing
                final String errorMessage = i18nBean.getText("myaawf.workflow.validator.fibonacci.missing.number", new String[] {
                        customField.getName(), listAsString(getMaximiseFibonacciList(maxValue)) });
                setError(customFieldId, errorMessage);
                throw new InvalidInputException(errorMessage);
            }

            // Check that it is a valid Fibonacci Number
            final int intValue = Double.valueOf(value.toString()).intValue();
            // The value is parsed as a double and truncated, so 5.7 is tested as 5. With a maximum
            // of 10, the value 13 fails here before the Fibonacci test.
            if (intValue > maxValue) {
                final String errorMessage = i18nBean.getText("myaawf.workflow.validator.fibonacci.max.number.exceeded", new String[] {
                        customField.getName(), String.valueOf(maxValue), listAsString(getMaximiseFibonacciList(maxValue)) });
                // setError receives the message key while the exception carries the built message
                // with the field name and allowed values.
                setError(customFieldId, "myaawf.workflow.validator.fibonacci.invalid.number");
                throw new InvalidInputException(errorMessage);
            }
            // Starting from (1,1) the sequence is walked up to the value: 4 goes through (1,2),
            // (2,3), (3,5) and fails because 4 < 5, while 5 stops at (3,5) and passes. Zero and
            // negatives fail at once.
            if (!isFibonacciFigure(1, 1, intValue)) {
                final String resolutionsRequiringValidation = resolutionListAsString(getResolutions(getResolutionIds()), i18nBean);
                final String errorMessage = i18nBean.getText("myaawf.workflow.validator.fibonacci.number.required", new String[] {
                        customField.getName(), resolutionsRequiringValidation, listAsString(getMaximiseFibonacciList(maxValue)) });
                setError(customFieldId, "myaawf.workflow.validator.fibonacci.invalid.number");
                throw new InvalidInputException(errorMessage);
            }
        } else {
            // A configured field that cannot be found only logs a warning, so the transition
            // passes.
            log.warn(getI18nBean().getText("myaawf.workflow.validator.fibonacci.no.field.to.control", customFieldId));
        }
    }

    /**
     * Checks whether x belongs to the Fibonacci sequence continued from the given terms.
     * 
     * @param previous the previous term of the sequence
     * @param current the current term of the sequence
     * @param x the number to check
     * @return true if x is a Fibonacci number
     */
    public static boolean isFibonacciFigure(final int previous, final int current, final int x) {

        // Each recursive call moves one term along the sequence until current reaches or passes x.
        // For x = 1 the first call returns true at once.
        boolean isFibonacciFigure = false;
        if (x > current) {
            isFibonacciFigure = isFibonacciFigure(current, previous + current, x);
        } else if (x == current) {
            isFibonacciFigure = true;
        } else {
            isFibonacciFigure = false;
        }
        return isFibonacciFigure;
    }

    public List<String> getResolutionIds() {
        return resolutionIds;
    }

    /**
     * The ids are parsed only on the first call, so later calls on the same instance keep that
     * first list, whatever arguments they pass.
     */
    public void initResolutionIds(final Map _args) {
        if (resolutionIds == null) {
            resolutionIds = getResolutionIds(_args);
        }
    }

    public static List<String> getResolutionIds(final Map _args) {
        final List<String> resolutionIds = new ArrayList<String>();
        final String arg = (String) _args.get("resolutionsSelected");
        if (arg != null) {
            // StringTokenizer drops empty tokens but does not trim, so "1,,2" gives ["1","2"] and
            // "1, 2" gives ["1"," 2"]. A missing argument gives an empty list, which matches
            // nothing.
            final StringTokenizer st = new StringTokenizer(arg, ",");
            while (st.hasMoreTokens()) {
                resolutionIds.add(st.nextToken());
            }
        }
        return resolutionIds;
    }

    /**
     * Keeps the order of the ids, one ConstantsManager lookup per id.
     */
    public List<Resolution> getResolutions(final List<String> _resolutionIds) {
        final ConstantsManager constantsManager = ComponentAccessor.getConstantsManager();
        final List<Resolution> resolutions = new ArrayList<Resolution>();
        for (final String resolutionId : _resolutionIds) {
            resolutions.add(constantsManager.getResolution(resolutionId));
        }
        return resolutions;
    }

    public static String getNumberField(final Map _args) {
        return "";
    }

    public static String getCustomFieldId(final Map _args) {
        return (String) _args.get("customFieldSelected");
    }

    public static int getMaximumFibonacciValue(final Map _args) {
        final String maxValue = (String) _args.get("fibonacciMaxValue");
        // A non-numeric value makes Integer.valueOf throw NumberFormatException.
        return maxValue != null ? Integer.valueOf(maxValue) : -1;
    }

    public static String listAsString(final List _list) {
        final StringBuffer asString = new StringBuffer();
        for (final Iterator iterator = _list.iterator(); iterator.hasNext();) {
            final Object object = iterator.next();
            // Every element is followed by a comma, so [1,2,3] becomes "1,2,3," and an empty list
            // becomes "".
            asString.append(object.toString()).append(",");
        }
        return asString.toString();
    }

    /**
     * Builds the comma-terminated list of translated resolution names shown in the "number
     * required" message.
     */
    public static String resolutionListAsString(final List _list, final I18nHelper i18nBean) {
        final StringBuffer asString = new StringBuffer();
        for (final Iterator iterator = _list.iterator(); iterator.hasNext();) {
            final Resolution resolution = (Resolution) iterator.next();
            asString.append(resolution.getNameTranslation(i18nBean)).append(",");
        }
        return asString.toString();
    }

    /**
     * Generates the Fibonacci Number List
     * 
     * @param _maxValue the value up to which numbers are generated
     * @return the list of Fibonacci numbers
     */
    public static List getMaximiseFibonacciList(final int _maxValue) {
        // The list holds the terms up to the maximum, and 1 appears once. For a maximum of 10 it
        // gives 1,2,3,5,8. A maximum of 0 or less gives an empty list.
        final List fibonacciList = new ArrayList();
        int next = 0;
        int previous = 0;
        int last = 1;
        // The sum is tested before the next term is computed, so no added term ever exceeds the
        // maximum.
        while (previous + last <= _maxValue) {
            next = previous + last;
            previous = last;
            last = next;
            fibonacciList.add(Integer.valueOf(last));
        }
        return fibonacciList;
    }

    /**
     * Make a {@link ValidatorDescriptor} for FibonacciOnResolutionValidator.
     * 
     * @param resolutionIds
     * @param customfieldId
     * @param maxValue
     * @return ValidatorDescriptor
     */
    public static ValidatorDescriptor makeDescriptor(final String resolutionIds, final String customfieldId, final Integer maxValue) {

        final ValidatorDescriptor validatorDescriptor = DescriptorFactory.getFactory().createValidatorDescriptor();

        validatorDescriptor.setType("class");

        // The keys written here are the ones read by getResolutionIds, getCustomFieldId and
        // getMaximumFibonacciValue.
        validatorDescriptor.getArgs().put("class.name", FibonacciOnResolutionValidator.class.getName());
        validatorDescriptor.getArgs().put("resolutionsSelected", resolutionIds);
        validatorDescriptor.getArgs().put("customFieldSelected", customfieldId);
        validatorDescriptor.getArgs().put("fibonacciMaxValue", maxValue);

        return validatorDescriptor;
    }
}
