/*
 * Declares string constants used as keys for workflow function parameters. One key is taken from
 * WorkflowFunctionConstants, so the two interfaces always agree on that name.
 */
package fr.garbelia.myaawf.workflow;

/**
 * Constants for workflow function parameters.
 */
public interface IWorkflowFunctionConstants
{
    /**
     * Resolves to "fields", the same value as WorkflowFunctionConstants.FIELDS. CUSTOMFIELDS below
     * is not linked this way, and its "customFields" differs in case from that interface's
     * "customfields".
     */
    String FIELDS = WorkflowFunctionConstants.FIELDS;
    String FIELDS_SELECTED = "fieldsSelected";
    String CUSTOMFIELDS = "customFields";
    String CUSTOMFIELDS_SELECTED = "customFieldsSelected";
    String CUSTOMFIELD = "customField";
    String CUSTOMFIELD_SELECTED = "customFieldSelected";
    String CUSTOMFIELD_NAME = "customFieldName";
    String FIBONACCI_VALUES = "fibonacciList";
    String FIBONACCI_MAX_VALUE = "fibonacciMaxValue";
    /**
     * ITEM_SEPARATOR is the name of the parameter key, while ITEM_SEPARATOR_VALUE holds the comma
     * itself.
     */
    String ITEM_SEPARATOR = "itemSeparator";
    String ITEM_SEPARATOR_VALUE = ",";
    String LINKTYPES_OUTWARD_OLD = "linkTypes";
    String LINKTYPES_OUTWARD = "outwardLinkTypes";
    String LINKTYPES_INWARD = "inwardLinkTypes";
    String LINKTYPES_OUTWARD_SELECTED_OLD = "linkTypesSelected";
    String LINKTYPES_OUTWARD_SELECTED = "outwardLinkTypesSelected";
    String LINKTYPES_INWARD_SELECTED = "inwardLinkTypesSelected";
    String RECURSIVE_PROPAGATION = "recursive";
    String RECURSIVE_AUTOTRANSITION = "recursiveAutotransition";
    String PROPAGATION_EVENTFIRED = "eventFired";
    String RESOLUTIONS = "resolutions";
    String RESOLUTIONS_SELECTED = "resolutionsSelected";
    String APPLY_ALLOWED_RESOLUTIONS_VALIDATION = "applyAllowedResolutionsValidation";
}
