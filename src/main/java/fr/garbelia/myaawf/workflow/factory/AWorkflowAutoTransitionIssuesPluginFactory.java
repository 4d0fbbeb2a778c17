/*
 * Builds the Velocity parameters for the add, edit and view screens of a workflow function that is
 * configured with link types and a recursion flag, and turns the submitted form back into
 * descriptor arguments. All link types are fetched from the link type manager, with the
 * subtask-style ones appended. Each is rendered twice, once through the outward transformer and
 * once through the inward one, so the form can offer both directions. Edit and view read the saved
 * link type ids and the flag back from the FunctionDescriptor's args. The helper and both
 * transformers are fetched once in the constructor and reused on every screen.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

/**
 * Keeps no per-screen state: every render queries the link type manager again, so the lists
 * reflect the link types present at that moment.
 */
public abstract class AWorkflowAutoTransitionIssuesPluginFactory extends
        AbstractWorkflowPluginFactory implements WorkflowPluginFunctionFactory {

    private final IssueLinkTypeManager issueLinkTypeManager;

    protected WorkflowFunctionsHelper helper;

    /**
     * Each transformer turns an IssueLinkType into the item shown for one direction; they are the
     * only difference between the inward and outward lists.
     */
    private Transformer inwardTransformer;
    private Transformer outwardTransformer;

    public AWorkflowAutoTransitionIssuesPluginFactory(IssueLinkTypeManager _issueLinkTypeManager) {

        this.helper = WorkflowFunctionsHelper.getInstance();

        inwardTransformer = helper.getInwardTransformer();

        outwardTransformer = helper.getOutwardTransformer();

        issueLinkTypeManager = _issueLinkTypeManager;
    }

    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForInput(Map velocityParams) {
        velocityParams.put("linkTypes", Collections
                .unmodifiableCollection(getOutwardIssueLinkTypes()));

        velocityParams.put("inwardLinkTypes", Collections
                .unmodifiableCollection(getInwardIssueLinkTypes()));

        // A new function starts non-recursive; the edit screen replaces this default with the
        // saved value after calling this method.
        velocityParams.put("recursiveAutotransition", Boolean.FALSE);

    }

    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForEdit(Map velocityParams,
            AbstractDescriptor descriptor) {

        // Called first so the full choice lists are present; the saved recursion flag put below
        // then overwrites the FALSE default set here.
        getVelocityParamsForInput(velocityParams);

        // Saved ids are resolved to link types and converted with the same transformer as the
        // matching choice list, so selected items line up with the options.
        velocityParams.put("linkTypesSelected", helper
                .getIssueLinkTypesItems(
                        getLinkTypes(getOutwardLinkTypeIds(descriptor)),
                        outwardTransformer));

        velocityParams.put("inwardLinkTypesSelected", helper
                .getIssueLinkTypesItems(
                        getLinkTypes(getInwardLinkTypeIds(descriptor)),
                        inwardTransformer));

        velocityParams.put("recursiveAutotransition", getRecursive(descriptor));
    }

    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForView(Map velocityParams,
            AbstractDescriptor descriptor) {

        // The view screen gets only the saved selections, not the full choice lists.
        velocityParams.put("linkTypesSelected", helper
                .getIssueLinkTypesItems(
                        getLinkTypes(getOutwardLinkTypeIds(descriptor)),
                        outwardTransformer));

        velocityParams.put("inwardLinkTypesSelected", helper
                .getIssueLinkTypesItems(
                        getLinkTypes(getInwardLinkTypeIds(descriptor)),
                        inwardTransformer));

        velocityParams.put("recursiveAutotransition", getRecursive(descriptor));
    }

    @SuppressWarnings("unchecked")
    public Map getDescriptorParams(Map conditionParams) {

        // Only these three form keys are copied into the descriptor args;
        // "recursiveAutotransition" is the same key getRecursive reads back.
        return extractMultipleParams(conditionParams, EasyList.build(
                "linkTypesSelected", "inwardLinkTypesSelected",
                "recursiveAutotransition"));
    }

    private List getInwardLinkTypeIds(AbstractDescriptor _descriptor) {

        // A null or non-function descriptor fails here with IllegalArgumentException before any
        // args are read.
        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return helper.getInwardLinkTypeIds(descriptor.getArgs());
    }

    private List getOutwardLinkTypeIds(AbstractDescriptor _descriptor) {

        FunctionDescriptor descriptor = assertFunctionDescriptor(_descriptor);

        return helper.getOutwardLinkTypeIds(descriptor.getArgs());
    }

    /**
     * Subtask-style types are appended after the general list; ArrayList.addAll keeps duplicates,
     * so a type returned by both calls appears twice.
     */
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

        // Boolean.valueOf is true only for "true" in any case, so a missing arg (null) or a value
        // such as "yes" yields false.
        return Boolean.valueOf((String) descriptor.getArgs().get("recursiveAutotransition"));
    }

    public List getInwardLinkTypes(List _linkTypeIds) {

        List linkTypes = new ArrayList();

        for (Iterator iterator = _linkTypeIds.iterator(); iterator.hasNext();) {
            // Each id must be a String holding a decimal long: "10000" becomes 10000L, "abc"
            // throws NumberFormatException and a non-String element throws ClassCastException.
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
        // instanceof is false for null, so a null descriptor is rejected here as well.
        if (!(_descriptor instanceof FunctionDescriptor)) {
            throw new IllegalArgumentException(
            "Descriptor must be a FunctionDescriptor.");
        }

        return (FunctionDescriptor) _descriptor;
    }

    public IssueLinkTypeManager getIssueLinkTypeManager() {
        return issueLinkTypeManager;
    }
}
