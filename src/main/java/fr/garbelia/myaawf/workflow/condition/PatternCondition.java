/*
 * Passes or fails a transition by matching one field value of the issue against a regular
 * expression from the arguments. passesCondition initialises the base ATransitionFunction, then
 * reads the field, pattern, negate and passedIfNull settings into instance fields through init,
 * converts the value to text and tests it with evaluatePattern. Custom fields must be of a type
 * accepted by PatternConditionWorkflowPluginFactory, otherwise a WorkflowException is thrown;
 * other fields are read only when they are text system fields. An invalid license makes it pass.
 */
package fr.garbelia.myaawf.workflow.condition;

import com.garbelia.jira.issue.field.CompatibilityFieldHelper;
import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.AbstractTextSystemField;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.factory.PatternConditionWorkflowPluginFactory;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternCondition extends ATransitionFunction implements Condition {

    private CustomFieldManager customFieldManager;

    protected Field field;
    protected String pattern;
    protected Boolean negate;
    protected Boolean passedIfNull;

    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
      if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
      super.init(transientVars, args, ps);
      init(args);

      Object fieldValue = null;
      // Fields that are neither custom nor text system fields leave the value null, so the result
      // falls back to passedIfNull.
      if (fieldManager.isCustomField(field)) {
        CustomField customField = (CustomField)field;
        CustomFieldType cft = customField.getCustomFieldType();
        if (PatternConditionWorkflowPluginFactory.isValidate(cft, true) == false) {
          throw new WorkflowException(cft.getClass().getName() + " is not explicitely supported for this condition !");
        }
        fieldValue = customField.getValue(getIssue());
      } else if (CompatibilityFieldHelper.isTextSystemField(field)) {
    	fieldValue = ((AbstractTextSystemField)field).getValueFromIssue(getIssue()); 
      }
      
      boolean passesCondition = false;
      if (fieldValue != null) {
        passesCondition = evaluatePattern(fieldValue.toString(), pattern);
        // negate inverts only a real match result, never the passedIfNull fallback.
        if (negate) {
          passesCondition = (passesCondition ? false : true);
        }
      } else {
        passesCondition = passedIfNull;
      }
      return passesCondition;
    }

    /**
     * matches() requires the whole value to match, so pattern ABC-\d+ accepts "ABC-12" but not
     * "xABC-12"; the pattern is compiled on every call and a malformed one throws
     * PatternSyntaxException.
     */
    public boolean evaluatePattern(String element, String pattern) {
       Pattern p = null;
       Matcher m = null;

       p = Pattern.compile(pattern);
       m = p.matcher (element);
       return m.matches();
    }
    
    public static List getSupportedCustomFieldType() {
        return PatternConditionWorkflowPluginFactory.getSupportedCustomFieldType();
    }

    public static List getUnsupportedCustomFieldType() {
        return PatternConditionWorkflowPluginFactory.getUnsupportedCustomFieldType();
    }
    
    /**
     * Init method that collects arguments and make them available for the validate method.
     * 
     * @param _args Arguments from the UI.
     */
    protected void init(Map _args) {
        // A fieldId argument takes precedence; otherwise customFieldId is turned into a field id,
        // e.g. "10010" becomes "customfield_10010".
        String fieldId = getFieldSelected(_args);
        if (fieldId == null) {
            String customFieldId = getCustomFieldSelected(_args);
            if ((customFieldId == null) || (customFieldId.equals(""))) {
                throw new IllegalArgumentException("Inconsistency in [" + PatternCondition.class.getName() + "]. No field defined in Condition Arguments !");
            } else {
                fieldId = "customfield_" + customFieldId;
            }
        }
        field = fieldManager.getField(fieldId);
        pattern = getPattern(_args);
        negate = getNegate(_args);
        passedIfNull = getPassedIfNull(_args);
    }

    public static String getCustomFieldSelected(Map _args) {
        return (String)_args.get("customFieldId");
    }

    public static String getFieldSelected(Map _args) {
        return (String)_args.get("fieldId");
    }

    public static String getPattern(Map _args) {
        return (String)_args.get("regExpPattern");
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case, so a missing argument means false.
     */
    public static Boolean getNegate(Map _args) {
        String arg = (String)_args.get("negate");
        return Boolean.valueOf(arg);
    }

    public static Boolean getPassedIfNull(Map _args) {
        String arg = (String)_args.get("passedIfNull");
        return Boolean.valueOf(arg);
    }
}
