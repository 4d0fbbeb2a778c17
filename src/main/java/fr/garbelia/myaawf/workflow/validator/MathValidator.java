/*
 * Checks during a transition that one numeric custom field equals the sum of two others on the
 * issue. Each field is resolved from the arguments by a suffix ("left", "right_1", "right_2"), by
 * id first and then by name. A mismatch or an empty value puts an error on the left field. If any
 * of the three fields cannot be resolved, the validator only logs and lets the transition pass.
 */
package fr.garbelia.myaawf.workflow.validator;

import com.garbelia.jira.workflow.function.ATransitionValidator;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.math.BigDecimal;
import java.util.Map;

public class MathValidator extends ATransitionValidator implements Validator {

    protected static final Logger log = Logger.getLogger(MathValidator.class);

    public static String CF_NAME_PREFIX = "customFieldName_";
    public static String CF_ID_PREFIX = "customFieldId_";

    /**
     * Checks that the left field value equals the sum of the two right field values.
     * 
     * @param _transientVars
     * @param _args
     * @param _ps
     * @throws com.opensymphony.workflow.WorkflowException
     * @throws com.opensymphony.workflow.InvalidInputException
     */
    @Override
    public void doValidate(Map _transientVars, Map _args, PropertySet _ps) throws InvalidInputException, WorkflowException {
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }

        // The issue is taken straight from the "issue" transient variable, and the stored custom
        // field values are read from it.
        Issue issue = (Issue) _transientVars.get("issue");
        CustomField leftField = getCustomfield(_args, "left");
        CustomField right1Field = getCustomfield(_args, "right_1");
        CustomField right2Field = getCustomfield(_args, "right_2");

        if (leftField != null && right1Field != null && right2Field != null) {
            Number nbLeft = (Number) issue.getCustomFieldValue(leftField);
            Number nbRight1 = (Number) issue.getCustomFieldValue(right1Field);
            Number nbRight2 = (Number) issue.getCustomFieldValue(right2Field);

            // An empty field is reported as unequal. The values are added as decimals, so 0.1 + 0.2
            // equals 0.3.
            if (nbLeft == null || nbRight1 == null || nbRight2 == null
                    || BigDecimal.valueOf(nbRight1.doubleValue()).add(BigDecimal.valueOf(nbRight2.doubleValue()))
                            .compareTo(BigDecimal.valueOf(nbLeft.doubleValue())) != 0) {
                // For example, left 5 with right values 2 and 3 passes, while 2 and 2 sets this
                // error. compareTo ignores scale, so 3.0 and 3 count as equal.
                setError(leftField.getId(), "validator.math.notEqual.message");
            }
        } else {
            // An unresolved field produces no validation error, so the transition is allowed.
            log.error("All Field need a value");
        }
    }

    protected CustomField getCustomfield(Map _args, String _fieldSuffix) {
        String customFieldId = (String) _args.get(CF_ID_PREFIX + _fieldSuffix);
        String customFieldName = (String) _args.get(CF_NAME_PREFIX + _fieldSuffix);

        CustomField customField = null;

        // The id from "customFieldId_<suffix>" is tried first. The name from
        // "customFieldName_<suffix>" is used only when the id finds no field.
        customField = customFieldManager.getCustomFieldObject(customFieldId);
        if (customField == null) {
            customField = customFieldManager.getCustomFieldObjectByName(customFieldName);
        }
        return customField;
    }

}
