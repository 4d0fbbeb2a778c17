// Stand-in for the maker's factory of the date-reached condition: offers the date fields, stores "dateFieldId".
package com.garbelia.jira.workflow.factory;

import java.util.LinkedHashMap;
import java.util.Map;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.garbelia.jira.workflow.condition.AbstractDateReachedCondition;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

public abstract class AbstractWorkflowReachedDateConditionPluginFactory extends AbstractWorkflowPluginFactory {

    private static final String[] SYSTEM_DATE_FIELDS = { "duedate", "created", "updated", "resolutiondate" };

    protected final FieldManager fieldManager;
    protected final CustomFieldManager customFieldManager;

    public AbstractWorkflowReachedDateConditionPluginFactory(FieldManager _fieldManager, CustomFieldManager _customFieldManager) {
        fieldManager = _fieldManager;
        customFieldManager = _customFieldManager;
    }

    protected void getVelocityParamsForInput(Map<String, Object> velocityParams) {
        Map<String, String> dateFields = new LinkedHashMap<String, String>();
        for (String id : SYSTEM_DATE_FIELDS) {
            Field field = fieldManager.getField(id);
            if (field != null) {
                dateFields.put(id, field.getName());
            }
        }
        for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
            CustomFieldType type = customField.getCustomFieldType();
            if (type instanceof DateCFType || type instanceof DateTimeCFType) {
                dateFields.put(customField.getId(), customField.getName());
            }
        }
        velocityParams.put("dateFields", dateFields);
    }

    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
        getVelocityParamsForInput(velocityParams);
        getVelocityParamsForView(velocityParams, descriptor);
    }

    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor) {
        if (!(descriptor instanceof ConditionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }
        String fieldId = (String) ((ConditionDescriptor) descriptor).getArgs().get(AbstractDateReachedCondition.ARG_DATE_FIELD);
        velocityParams.put(AbstractDateReachedCondition.ARG_DATE_FIELD, fieldId);
        velocityParams.put("dateField", fieldId == null ? null : fieldManager.getField(fieldId));
    }

    public Map<String, ?> getDescriptorParams(Map<String, Object> conditionParams) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put(AbstractDateReachedCondition.ARG_DATE_FIELD, extractSingleParam(conditionParams, AbstractDateReachedCondition.ARG_DATE_FIELD));
        return params;
    }
}
