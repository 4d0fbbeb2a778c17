/*
 * Builds the Velocity parameters and descriptor arguments for a workflow function whose
 * configuration names system fields, custom fields, outward and inward link types, and two flags,
 * recursive and eventFired. The add screen gets all searchable system fields and all custom
 * fields, minus excluded types, plus every link type in outward and inward form, with both flags
 * false. Edit puts those choices first and then the saved selections read from the
 * FunctionDescriptor's args. View puts only the saved selections. Field id parsing is delegated to
 * PropagateFieldToLinkedIssues, and link id and flag parsing to WorkflowFunctionsHelper.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;
import fr.garbelia.myaawf.workflow.helper.WorkflowPropagateHelper;
import fr.garbelia.myaawf.workflow.postfunction.PropagateFieldToLinkedIssues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public abstract class AWorkflowPropagateFieldToLinkedIssuePluginFactory extends
        AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {

    private final CustomFieldManager customfieldManager;
    private final FieldManager fieldManager;
    private final IssueLinkTypeManager issueLinkTypeManager;

    protected WorkflowFunctionsHelper helper;

    /**
     * Both come from the shared helper in the constructor; applied to the same link types, they
     * give the outward list and the inward list.
     */
    private Transformer inwardTransformer;
    private Transformer outwardTransformer;

    public AWorkflowPropagateFieldToLinkedIssuePluginFactory(
            FieldManager _fieldManager,
            CustomFieldManager _customfieldManager,
            IssueLinkTypeManager _issueLinkTypeManager) {

        this.helper = WorkflowFunctionsHelper.getInstance();

        inwardTransformer = helper.getInwardTransformer();

        outwardTransformer = helper.getOutwardTransformer();

        customfieldManager = _customfieldManager;

        fieldManager = _fieldManager;

        issueLinkTypeManager = _issueLinkTypeManager;
    }

    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForInput(Map velocityParams) {
        // Choice lists are wrapped unmodifiable so the template cannot alter them; fields and
        // custom fields are already filtered by their unsupported-type lists.
        velocityParams.put("fields", Collections.unmodifiableCollection(getFields()));

        velocityParams.put("customFields", Collections.unmodifiableCollection(getCustomFields()));

        velocityParams.put("linkTypes", Collections.unmodifiableCollection(getOutwardIssueLinkTypes()));

        velocityParams.put("inwardLinkTypes", Collections
                .unmodifiableCollection(getInwardIssueLinkTypes()));

        // Both flags start false for a new function; edit overwrites them with saved values after
        // calling this method.
        velocityParams.put("recursive", Boolean.FALSE);

        velocityParams.put("eventFired", Boolean.FALSE);
    }

    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForEdit(Map velocityParams,
            AbstractDescriptor descriptor) {

        // Must run before the puts below, which overwrite the recursive and eventFired defaults
        // with the saved ones.
        getVelocityParamsForInput(velocityParams);

        // Saved ids are resolved one by one in saved order; unlike the choice list, no
        // unsupported-type filter is applied here.
        velocityParams.put("fieldsSelected", getFields(getFieldIds(descriptor)));

        velocityParams.put("customFieldsSelected", getCustomFields(getCustomFieldIds(descriptor)));

        // Selected link types use the same transformer as their choice list, so the template can
        // match selected items against options.
        velocityParams.put("linkTypesSelected", helper.getIssueLinkTypesItems(
                getLinkTypes(getOutwardLinkTypeIds(descriptor)), outwardTransformer));

        velocityParams.put("inwardLinkTypesSelected", helper.getIssueLinkTypesItems(
                getLinkTypes(getInwardLinkTypeIds(descriptor)), inwardTransformer));

        velocityParams.put("recursive", getRecursive(descriptor));

        velocityParams.put("eventFired", getEventFired(descriptor));
    }

    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForView(Map velocityParams,
            AbstractDescriptor descriptor) {

        // View shows only what was saved, without the choice lists.
        velocityParams.put("fieldsSelected", getFields(getFieldIds(descriptor)));

        velocityParams.put("customFieldsSelected", getCustomFields(getCustomFieldIds(descriptor)));

        velocityParams.put("linkTypesSelected", helper.getIssueLinkTypesItems(
                getLinkTypes(getOutwardLinkTypeIds(descriptor)), outwardTransformer));

        velocityParams.put("inwardLinkTypesSelected", helper.getIssueLinkTypesItems(
                getLinkTypes(getInwardLinkTypeIds(descriptor)), inwardTransformer));

        velocityParams.put("recursive", getRecursive(descriptor));

        velocityParams.put("eventFired", getEventFired(descriptor));
    }

    @SuppressWarnings("unchecked")
    public Map getDescriptorParams(Map conditionParams) {

        // Only these six form keys are copied into the descriptor args, and they are the same keys
        // edit and view fill with the saved selections.
        return extractMultipleParams(conditionParams, EasyList.build(
                "customFieldsSelected", "fieldsSelected", "linkTypesSelected",
                "inwardLinkTypesSelected", "recursive", "eventFired"));
    }

    private List getInwardLinkTypeIds(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return helper.getInwardLinkTypeIds(descriptor.getArgs());
    }

    private List getOutwardLinkTypeIds(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return helper.getOutwardLinkTypeIds(descriptor.getArgs());
    }

    public Collection getLinkTypes() {
        Collection<IssueLinkType> linkTypes = new ArrayList<IssueLinkType>();
        linkTypes.addAll(issueLinkTypeManager.getIssueLinkTypes());
        linkTypes.addAll(issueLinkTypeManager.getIssueLinkTypesByStyle("jira_subtask"));

        return linkTypes;
    }

    @SuppressWarnings("unchecked")
    private Collection getOutwardIssueLinkTypes() {
        return helper.getIssueLinkTypesItems(getLinkTypes(), outwardTransformer);
    }

    @SuppressWarnings("unchecked")
    private Collection getInwardIssueLinkTypes() {
        return helper.getIssueLinkTypesItems(getLinkTypes(), inwardTransformer);
    }

    private Boolean getRecursive(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        // Parsing of the stored flag is left to the helper's static method, as is eventFired
        // below.
        return WorkflowFunctionsHelper.getRecursive(descriptor.getArgs());
    }

    private Boolean getEventFired(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return WorkflowFunctionsHelper.getEventFired(descriptor.getArgs());
    }

    private List getCustomFieldIds(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return PropagateFieldToLinkedIssues.getCustomFieldIds(descriptor.getArgs());
    }

    @SuppressWarnings("unchecked")
    public List getCustomFields() {
        // Computed once, outside the predicate, and captured as a final local by the anonymous
        // class.
        final List unsupportedCustomFieldTypes = getUnsupportedCustomFieldTypes();
        List customFieldObjects = customfieldManager.getCustomFieldObjects();

        // Rejects a custom field when its type's class equals or extends any listed class. With
        // CalculatedCFType listed, a type subclassing it is dropped and every other type passes.
        Predicate predicate = new Predicate() {
            public boolean evaluate(Object _customField) {
                CustomField customField = (CustomField) _customField;
                CustomFieldType cft = customField.getCustomFieldType();
                for (Iterator it = unsupportedCustomFieldTypes.iterator(); it.hasNext();) {
                    Class cftClass = (Class) it.next();
                    if (cftClass.isAssignableFrom(cft.getClass())) {
                        return false;
                    }
                }
                return true;
            }
        };

        // Presized to the full count; CollectionUtils.select copies only passing fields, keeping
        // the manager's order.
        List validCustomFieldObjects = new ArrayList(customFieldObjects.size());
        CollectionUtils.select(customFieldObjects, predicate, validCustomFieldObjects);

        return validCustomFieldObjects;
    }

    @SuppressWarnings("unchecked")
    public List getUnsupportedCustomFieldTypes() {
        List unsupportedCustomFieldTypes = null;

        if (unsupportedCustomFieldTypes == null) {
            unsupportedCustomFieldTypes = new ArrayList();
            // CalculatedCFType is the only excluded custom field type; classes added here are
            // hidden from the add and edit choice lists.
            unsupportedCustomFieldTypes.add(CalculatedCFType.class);
        }

        return unsupportedCustomFieldTypes;
    }

    @SuppressWarnings("unchecked")
    public List getCustomFields(List _customFieldIds) {

        List customFields = new ArrayList();

        for (Iterator iterator = _customFieldIds.iterator(); iterator.hasNext();) {
            // Ids are used as strings, unlike link type ids; a non-String element throws
            // ClassCastException.
            String customFieldId = (String) iterator.next();

            customFields.add(customfieldManager.getCustomFieldObject(customFieldId));
        }

        return customFields;
    }

    private List getFieldIds(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return PropagateFieldToLinkedIssues.getFieldIds(descriptor.getArgs());
    }

    @SuppressWarnings("unchecked")
    public List getFields() {
        // Which field classes are excluded is decided by WorkflowPropagateHelper.
        final List unsupportedFieldTypes = getUnsupportedFieldTypes();

        // Only searchable fields are offered, and the result follows this set's iteration order.
        Set fields = fieldManager.getAllSearchableFields();

        Predicate predicate = new Predicate() {
            public boolean evaluate(Object _field) {
                Field field = (Field) _field;
                for (Iterator it = unsupportedFieldTypes.iterator(); it.hasNext();) {
                    Class cftClass = (Class) it.next();
                    // Tests the field object's own class, whereas getCustomFields tests the class
                    // of the custom field's type.
                    if (cftClass.isAssignableFrom(field.getClass())) {
                        return false;
                    }
                }
                return true;
            }
        };

        List validFieldObjects = new ArrayList(fields.size());
        CollectionUtils.select(fields, predicate, validFieldObjects);

        return validFieldObjects;
    }

    @SuppressWarnings("unchecked")
    public List getUnsupportedFieldTypes() {
        List unsupportedFields = null;
        if (unsupportedFields == null) {
            unsupportedFields = WorkflowPropagateHelper.getUnsupportedFieldTypes();
        }

        return unsupportedFields;
    }

    @SuppressWarnings("unchecked")
    public List getFields(List _fieldIds) {

        List fields = new ArrayList();

        for (Iterator iterator = _fieldIds.iterator(); iterator.hasNext();) {
            String fieldId = (String) iterator.next();

            // Each saved id is looked up with fieldManager.getField in saved order.
            fields.add(fieldManager.getField(fieldId));
        }

        return fields;
    }

    public List getInwardLinkTypes(List _linkTypeIds) {

        List linkTypes = new ArrayList();

        for (Iterator iterator = _linkTypeIds.iterator(); iterator.hasNext();) {
            // Each id must be a String holding a decimal long: "10000" becomes 10000L, "abc"
            // throws NumberFormatException.
            Long linkTypeId = Long.valueOf((String) iterator.next());

            IssueLinkType issueLinkType = issueLinkTypeManager.getIssueLinkType(linkTypeId);

            // Unlike getLinkTypes(List), which returns raw link types, this wraps each one as its
            // inward item.
            linkTypes.add(IssueLinkTypeItem.getInwardIssueLinkTypeItem(issueLinkType));
        }

        return linkTypes;
    }

    public List getLinkTypes(List _linkTypeIds) {

        List linkTypes = new ArrayList();

        for (Iterator iterator = _linkTypeIds.iterator(); iterator.hasNext();) {
            Long linkTypeId = Long.valueOf((String) iterator.next());

            linkTypes.add(issueLinkTypeManager.getIssueLinkType(linkTypeId));
        }

        return linkTypes;
    }

    protected static FunctionDescriptor assertFunctionDescriptor(
            AbstractDescriptor _descriptor) {
        // instanceof is false for null, so a null descriptor is rejected here too.
        if (!(_descriptor instanceof FunctionDescriptor)) {
            throw new IllegalArgumentException(
                    "Descriptor must be a FunctionDescriptor.");
        }

        return (FunctionDescriptor) _descriptor;
    }

    public CustomFieldManager getCustomfieldManager() {
        return customfieldManager;
    }

    public IssueLinkTypeManager getIssueLinkTypeManager() {
        return issueLinkTypeManager;
    }

}
