package fr.garbelia.myaawf.workflow.validator;

import com.atlassian.jira.issue.fields.Field;

import java.sql.Timestamp;

/**
 * <p/> This Validator checks that the date custom field configured on the WorkflowPage is set.
 *  
 */
public class ExtendedCustomFieldDateValidator extends CustomFieldDateValidator {
    
    /**
     * Checks that the current or modified field value is set when required; otherwise sets an error.
     * 
     * @param _field
     * @param issueValue
     * @param modifiedValue
     */
    @Override
    protected void validateField(Field _field, Timestamp issueValue, Timestamp modifiedValue) {
        // Adds no check of its own, so this class accepts exactly what CustomFieldDateValidator
        // accepts.
        super.validateField(_field, issueValue, modifiedValue);            
    }
}
