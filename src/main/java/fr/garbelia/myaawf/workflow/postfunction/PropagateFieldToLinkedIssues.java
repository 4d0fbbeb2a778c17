package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.WordUtils;
import org.ofbiz.core.entity.GenericEntityException;

/**
 * Workflow function to propagate selected fields to an issue's links.
 * The purpose is to spread an issue's information quickly without having to update all the original issue's linked issues.
 * To be used in a transition.
 */
public class PropagateFieldToLinkedIssues extends ATransitionFunction implements FunctionProvider {
    
    /**
     * Map to reference the getter field when we get and set an entity field value. 
     */
    private static Map<String, String> accesorByEntityFields;
    
    /**
     * Fields that can be replicated
     */
    protected List customFieldIds = null;
    /**
     * Ids of the system fields to copy, parsed from "fieldsSelected". The custom field ids above
     * come from "customFieldsSelected".
     */
    protected List fieldIds = null;

    /**
     * Tell if the propagation of fields happen recursively to linked issues and their links
     */
    protected boolean isRecursive = false;
    
    /**
     * Tell if an update event is fired for each modified linked issue
     */
    protected boolean isEventFired = false;
    
    /**
     * List of outward issue link type ids
     * Used to select the linked issues that receive the field values
     */
    protected List outwardLinkTypeIds = null;

    /**
     * List of inward issue link type ids
     * Used to select the linked issues that receive the field values
     */
    protected List inwardLinkTypeIds = null;
    
    /**
     * Ids of the issues already processed, with the ids of the link types they were reached through. 
     * Used to avoid to process again an issue already processed in the similar way.
     */
    protected Map propagatedIssues = new HashMap();
    
    /**
     * Workflow context of the running transition. It is set in execute and used when storing
     * changes and firing update events.
     */
    private WorkflowContext wfc = null;

    protected IssueManager issueManager = ComponentAccessor.getIssueManager();

    protected IssueLinkManager issueLinkManager = ComponentAccessor.getComponent(IssueLinkManager.class);

    protected IssueLinkTypeManager issueLinkTypeManager = ComponentAccessor.getComponent(IssueLinkTypeManager.class);

    protected FieldVisibilityManager fieldVisibilityManager = ComponentAccessor.getComponent(FieldVisibilityManager.class);

    protected WorkflowFunctionsHelper wfHelper = WorkflowFunctionsHelper.getInstance();

    private Transformer inwardTransformer = wfHelper.getInwardTransformer();
    
    private Transformer outwardTransformer = wfHelper.getOutwardTransformer();
    
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        // If the license isn't valid the plugin will not execute the workflow function.
        if (!ProductImpl.getInstance().isLicenseValid()) {
            return;
        }

        // init must run before propagateFields because it loads the field lists, the recursive and
        // event flags and the link type ids.
        init(transientVars, args, ps);
        wfc = (WorkflowContext) transientVars.get("context");
        propagateFields();
    }

    @Override
    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        super.init(transientVars, args, ps);
        initSettings(args);
    }

    /**
     * Manage the begin of processing of fields propagation 
     * 
     * @throws WorkflowException
     */
    protected void propagateFields() throws WorkflowException {
        // Manage only the inward and outward issue links.
        Collection issueLinkTypeItems = wfHelper.getIssueLinkTypeItems(inwardLinkTypeIds, outwardLinkTypeIds);
        propagateFieldsToLinkedIssues(issueLinkTypeItems, getIssue());
    }
    
    /**
     * Manage the fields propagation
     * 
     * @param _issueLinkTypeItems IssueLinkTypeItem to filter issue's links
     * @param _srcIssue Issue 
     * 
     * @throws WorkflowException
     */
    @SuppressWarnings("unchecked")
    protected void propagateFieldsToLinkedIssues(Collection _issueLinkTypeItems, Issue _srcIssue) throws WorkflowException {
        // Get the issue's links filtered
        Iterator itIssueLinkTypeItems = _issueLinkTypeItems.iterator();
        // Recursive calls pass only the link type item they came through, so deeper levels follow
        // the same type and direction.
        while (itIssueLinkTypeItems.hasNext()) {
            IssueLinkTypeItem issueLinkTypeItem = (IssueLinkTypeItem) itIssueLinkTypeItems.next();
            // Links are fetched by direction only, so links of every type come back. The type id
            // check below keeps only the ones matching this item.
            Collection issueLinks = wfHelper.getIssueLinks(issueLinkTypeItem.isOutward(), _srcIssue.getId());
            Iterator itIssueLinks = issueLinks.iterator();
            while (itIssueLinks.hasNext()) {
                IssueLink issueLink = (IssueLink) itIssueLinks.next();
                if (issueLinkTypeItem.getId().equals(issueLink.getLinkTypeId())) {
                    // Get the linked issue (which is opposite to the current issue)
                    Issue issue = issueLinkTypeItem.isOutward() ? issueLink.getDestinationObject() : issueLink.getSourceObject();
                    
                    // Convert to a MutableIssue which can be changed
                    MutableIssue linkedIssue = issueManager.getIssueObject(issue.getId());
                    
                    // This call also records the issue and this link type, so the state is NONE
                    // only once per issue for the whole execution. Recursion below is skipped when
                    // the issue was already reached through this same link type.
                    PropagationState state = getPropagationState(linkedIssue, issueLinkTypeItem.getIssueLinkType());

                    // Propagate only to issues not processed yet in order to avoid infinite loop 
                    if (state == PropagationState.NONE) {
                        propagateFieldsToLinkedIssue(_srcIssue, linkedIssue);
                    } else {
                        // Just to indicate that the linked issue was already processed with the same/other link type
                        log.warn(getI18nBean().getText("msg.value.already.propagated.from.parent", new Object[] { _srcIssue.getKey(), issueLinkTypeItem.getName() }));
                    }
                    
                    // If recursive 
                    if (isRecursive && state != PropagationState.FOR_SAME_LINKTYPE) {
                        // Process the linked issue to propagate fields to its own links
                        propagateFieldsToLinkedIssues(EasyList.build(issueLinkTypeItem), linkedIssue);
                    }
                }
            }
        }
    }
    
    /**
     * States of an issue in propagatedIssues: not seen yet, already seen through the same link type,
     * or seen through other ones only.
     */
    enum PropagationState {
        NONE, FOR_SAME_LINKTYPE, FOR_OTHER_LINKTYPE
    };
    
    /**
     * Returns the state of the issue for this link type and records this link type id for it, so
     * the issue is recursed at most once per link type.
     */
    @SuppressWarnings("unchecked")
    private PropagationState getPropagationState(Issue _issue, IssueLinkType _issueLinkType) {
        PropagationState propagationState = PropagationState.NONE;
        // Check if already processed
        Set issueLinkTypeIds = (Set) propagatedIssues.get(_issue.getId());
        if (issueLinkTypeIds != null) {
            if (!issueLinkTypeIds.add(_issueLinkType.getId()))  {
                propagationState = PropagationState.FOR_SAME_LINKTYPE;
            } else {
                propagationState = PropagationState.FOR_OTHER_LINKTYPE;
            }
        } else {
            propagatedIssues.put(_issue.getId(), new HashSet(EasyList.build(_issueLinkType.getId())));
        }
        return propagationState;
    }

    /**
     * Apply the selected field values of the source issue to the mutable linked issue 
     * Store the modified fields
     * Launch an UpdateIssueEvent if needed
     * 
     * @param _srcIssue The source issue used to get field and values
     * @param _linkedIssue The mutable issue
     * 
     * @throws WorkflowException
     */
    private void propagateFieldsToLinkedIssue(Issue _srcIssue, MutableIssue _linkedIssue) throws WorkflowException {
        // System fields are written before custom fields. Both only change the in-memory issue
        // until storeModifiedFields persists them.
        propagateSystemFields(_srcIssue, _linkedIssue);
        propagateCustomFields(_srcIssue, _linkedIssue);

        // Storing runs before the event and the reindex, so both act on the saved values.
        wfHelper.storeModifiedFields(_linkedIssue, wfc);
        if (isEventFired) {
            wfHelper.fireUpdateEvent(_linkedIssue, wfc);
        }

        wfHelper.reIndexIssue(_linkedIssue);
    }
    
    /**
     * Load the customFields that need to be replicated and its value.
     * Process it and log any error / information
     *  
     * @param _srcIssue
     * @param _linkedIssue
     */
    @SuppressWarnings("unchecked")
    private void propagateCustomFields(Issue _srcIssue, MutableIssue _linkedIssue) {
        Iterator iterator = getCustomFieldIds().iterator();
        while (iterator.hasNext()) {
            String customFieldId = (String) iterator.next();
            // Fields hidden in either issue are skipped with an info message.
            if (isFieldVisibleInBothIssues(customFieldId, _srcIssue, _linkedIssue)) {
                CustomField customField = customFieldManager.getCustomFieldObject(customFieldId);
                // An id with no matching custom field is logged as an error and skipped, and the
                // remaining ids are still processed.
                if (customField != null) {
                    Object srcValue = _srcIssue.getCustomFieldValue(customField);
                    // A null source value leaves the linked issue's value unchanged rather than
                    // clearing it.
                    if (srcValue != null) {
                        _linkedIssue.setCustomFieldValue(customField, srcValue);
                    } else {
                        log.info(getI18nBean().getText("msg.no.value.to.propagate.from.parent"));
                    }
                } else {
                    log.error(getI18nBean().getText("msg.no.field.to.propagate.from.parent", customFieldId));
                }
            } else {
                log.info(getI18nBean().getText("msg.field.not.visible.in.both.issues", customFieldId, _srcIssue.getKey(), _linkedIssue.getKey()));
            }
        }
    }
    
    /**
     * Load the systemFields that need to be replicated and its value.
     * Process it and log any error / information
     *  
     * @param _srcIssue
     * @param _linkedIssue
     */
    @SuppressWarnings("unchecked")
    private void propagateSystemFields(Issue _srcIssue, MutableIssue _linkedIssue) {
        Iterator iterator = getFieldIds().iterator();

        while (iterator.hasNext()) {
            String fieldId = (String) iterator.next();
            if (isFieldVisibleInBothIssues(fieldId, _srcIssue, _linkedIssue)) {
                // An id with no matching field is logged and skipped, and the remaining ids are
                // still processed.
                Field field = fieldManager.getField(fieldId);
                if (field != null) {
                    propagateSystemField(field, _srcIssue, _linkedIssue);
                } else {
                    log.error(getI18nBean().getText("msg.no.field.to.propagate.from.parent", fieldId));
                }
            } else {
                log.info(getI18nBean().getText("msg.field.not.visible.in.both.issues", fieldId, _srcIssue.getKey(), _linkedIssue.getKey()));
            }
        }
    }

    /**
     * Get the value of a field in the source issue object and put it in the field of the target issue object
     * 
     * @param _field Field to manage
     * @param _srcIssue The source issue 
     * @param _linkedIssue The target mutable issue
     */
    private void propagateSystemField(Field _field, Issue _srcIssue, MutableIssue _linkedIssue) {
        String fieldId = _field.getId();
        // Ids in the accessor map go through the issue getters and setters by reflection. Any
        // other field is copied directly on the GenericValue under its field id.
        if (isEntityField (fieldId)) {
            // Any failure here is printed and swallowed, so one failing field does not stop the
            // others.
            try {
                String fieldAccessor = getFieldAccessor(fieldId);
                Object values = getEntityValues(_srcIssue, fieldAccessor);
                setEntityValues(_linkedIssue, fieldAccessor, values);
            } catch (GenericEntityException gee) {
                gee.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Object srcValue = _srcIssue.getGenericValue().get(_field.getId());
            // As with custom fields, a null value does not clear the target.
            if (srcValue != null) {
                _linkedIssue.getGenericValue().set(_field.getId(), srcValue);
            } else {
                log.info(getI18nBean().getText("msg.no.value.to.propagate.from.parent"));
            }
        }
    }
    
    /**
     * Maps a field id to its accessor name, falling back to the id itself when unmapped.
     */
    private String getFieldAccessor(String _fieldId) {
        String fieldAccessor = getEntityFields().get(_fieldId);
        if (fieldAccessor == null) {
            fieldAccessor = _fieldId;
        }
        return fieldAccessor;
    }
    
    /**
     * Calls the public no-argument getter "get" + capitalized name. For "FixVersions" that is
     * getFixVersions(). getMethod throws NoSuchMethodException when no such getter exists.
     */
    private Object getEntityValues(Object _object, String _accessorName) throws Exception {
        Object v = null;
        Class c = _object.getClass();
        Method m = c.getMethod("get" + WordUtils.capitalize(_accessorName), null);
        if (m != null) {
            v = m.invoke(_object, null);
        }
        return v;
    }
    
    /**
     * Looks for a public setter taking exactly Set, then List, then Collection, and invokes the
     * first one found with the values. For "Labels", setLabels(Set) is tried first. If none
     * exists, the NoSuchMethodException from the last lookup reaches the caller.
     */
    private Object setEntityValues(Object _object, String _accessorName, Object _values) throws Exception {
        Object v = null;
        Class c = _object.getClass();
        Method m;
        try {
            m = c.getMethod("set" + WordUtils.capitalize(_accessorName), Set.class);
        } catch (NoSuchMethodException nsme1) {
            try {
                m = c.getMethod("set" + WordUtils.capitalize(_accessorName), List.class);
            } catch (NoSuchMethodException nsme2) {
                m = c.getMethod("set" + WordUtils.capitalize(_accessorName), Collection.class);
            }
        }
        
        if (m != null) {
            v = m.invoke(_object, _values);
        }
        return v;
    }
    
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> getEntityFields() {
        // Built lazily once, under the class lock, and shared by all instances. Keys are system
        // field ids, and values are the accessor names that follow "get" or "set".
        if (accesorByEntityFields == null) {
            accesorByEntityFields = new HashMap<String, String>();
            accesorByEntityFields.put("components", "ComponentObjects");
            accesorByEntityFields.put("fixVersions", "FixVersions");
            accesorByEntityFields.put("versions", "AffectedVersions");
            accesorByEntityFields.put("labels", "Labels");
            accesorByEntityFields.put("components", "ComponentObjects");
        }
        return accesorByEntityFields;
    }
    
    private boolean isEntityField(String _fieldId) {
        return getEntityFields().keySet().contains(_fieldId);
    }
    
    /**
     * Test if the field is visible in both source and destination issues
     * Because we need to have the field visible in both issues to access to its value.
     * 
     * @param _fieldId Field to test
     * @param _srcIssue The source issue 
     * @param _destIssue The target issue
     * 
     * @return boolean True if both field are visible, False if any of them is hidden
     */
    private boolean isFieldVisibleInBothIssues(String _fieldId, Issue _srcIssue, Issue _destIssue) {
        boolean visibleInSrc = !fieldVisibilityManager.isFieldHidden(_fieldId, _srcIssue);
        boolean visibleInDest = !fieldVisibilityManager.isFieldHidden(_fieldId, _destIssue);
        return (visibleInSrc && visibleInDest);
    }
    
    /**
     * Set the ids of fields (system/custom) that need to be replicated
     * Tell if the replication is recursive and launch an UpdateIssueEvent if needed
     * 
     * @param _args
     */
    @SuppressWarnings("unchecked")
    public void initSettings(Map _args) {
        // Manage the selected custom fields
        if (customFieldIds == null) {
            // The field lists are parsed only while null, so an instance keeps its first field
            // selection. The other settings below are reread on every call.
            customFieldIds = getCustomFieldIds(_args);
        }

        // Manage the selected system fields
        if (fieldIds == null) {
            fieldIds = getFieldIds(_args);
        }

        String argRecursive = (String) _args.get("recursive");
        // An absent value, or anything other than "true" with case ignored, gives false.
        isRecursive = Boolean.valueOf(argRecursive);

        String argIsEventFired = (String) _args.get("eventFired");
        // When the argument is absent, the previous value is kept, which starts as false.
        if (argIsEventFired != null) {
            isEventFired = Boolean.valueOf(argIsEventFired);
        }
        
        // Manage the selected issue link types
        outwardLinkTypeIds = wfHelper.getOutwardLinkTypeIds(_args);
        inwardLinkTypeIds = wfHelper.getInwardLinkTypeIds(_args);
    }

    public boolean isRecursive () {
        return isRecursive;
    }
    
    public boolean isEventFired () {
        return isEventFired;
    }
    
    public List getCustomFieldIds () {
        return customFieldIds;
    }    

    /**
     * Manage the selected custom fields
     * 
     * @param _args
     * 
     * @return Collection of selected custom fields
     */
    public static List getCustomFieldIds (Map _args) {
        // Splits the comma-separated ids. Empty tokens are dropped and spaces are not trimmed, so
        // "a,,b" gives [a, b]. A missing argument gives an empty list.
        List customFieldIds = new ArrayList();

        String arg = (String) _args.get("customFieldsSelected");
        if (arg != null) {
            StringTokenizer st = new StringTokenizer(arg, ",");
            while (st.hasMoreTokens()) {
                customFieldIds.add(st.nextToken());
            }
        }
        return customFieldIds;
    }    
    
    public List getFieldIds () {
        return fieldIds;
    } 

    /**
     * Manage the selected system fields
     * 
     * @param _args
     * 
     * @return Collection of selected system fields
     */
    public static List getFieldIds (Map _args) {
        // Same parsing as the custom field ids, reading "fieldsSelected" instead.
        List fieldIds = new ArrayList();
        
        String arg = (String) _args.get("fieldsSelected");
        if (arg != null) {
            StringTokenizer st = new StringTokenizer(arg, ",");
            while (st.hasMoreTokens()) {
                fieldIds.add(st.nextToken());
            }
        }
        return fieldIds;
    }
}
