package fr.garbelia.myaawf.workflow.validator;

import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.garbelia.jira.workflow.function.ATransitionValidator;
import com.garbelia.jira.workflow.function.ITransitionValidator;
import com.atlassian.jira.issue.fields.Field;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.sql.Timestamp;
import java.util.Map;

/**
 * <p/> This Validator checks that the date custom field configured on the WorkflowPage is set.
 *  
 */
public class CustomFieldDateValidator extends ATransitionValidator implements Validator, ITransitionValidator {

    protected static final Logger log = Logger.getLogger(CustomFieldDateValidator.class);

    /**
     * One accessor instance is shared by every instance of this class and its subclasses.
     */
    protected static final IssueFieldAccessor issueFieldAccessor = IssueFieldAccessor.getInstance();

    /**
     * Key of the workflow argument that holds the custom field name.
     */
    public static String CF_NAME = "customField.name"; // Argument key for the custom field name

    private String fieldName = null;

    public void initParams(Map _transientVars, Map _args, PropertySet _ps) throws InvalidInputException, WorkflowException {
        // Reassigned on every validation from the current args.
        fieldName = getFieldName(_args);
    }

    /**
     * Checks if the Dates are valid.
     * 
     * @param _transientVars the workflow variables
     * @param _ps the properties
     * @param _args the arguments
     * 
     * @throw InvalidInputException
     * @throw WorkflowException
     */
    @Override
    public void doValidate(Map _transientVars, Map _args, PropertySet _ps) throws InvalidInputException, WorkflowException {
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }
        initParams(_transientVars, _args, _ps);
        
        // Actual Values
        Timestamp issueValue = null;
        Timestamp modifiedValue = null;
        
        // Check target field
        Field field = null;
        // If any lookup throws, the remaining values stay null and validateField treats the date
        // as missing.
        try {
            issueValue = issueFieldAccessor.getCustomFieldDateValue(getIssue(), getFieldName());
            field = customFieldManager.getCustomFieldObjectByName(getFieldName());
            // This is the value being set on the transition. It counts even when the stored issue
            // value is empty.
            modifiedValue = (Timestamp) this.getValueOfModifiedField(field);
        } catch (Exception e) {
            e.printStackTrace();
        }        
        validateField(field, issueValue, modifiedValue);
    }

    /**
     * Checks that the current or modified field value is set when required; otherwise sets an error.
     * 
     * @param _field
     * @param _issueValue
     * @param _modifiedValue
     */
    protected void validateField(Field _field, Timestamp _issueValue, Timestamp _modifiedValue) {
        // Either the stored value or the pending value is enough. An error is set only when both
        // are null.
        if (_issueValue == null && _modifiedValue == null && isRequired()) {
            setError(_field, "error.date.missing");
        }
    }

    /**
     * Subclasses can override this to make the date optional. Here the date is always required.
     */
    public boolean isRequired() {
        return true;
    }

    /**
     * Returns the custom field name read from the arguments.
     * 
     * @return the custom field name
     */
    public String getFieldName() {
        return fieldName;
    }

    public String getFieldName(Map _args) {
        // Returns null when the argument is absent.
        return (String) _args.get(CF_NAME);
    }

}
