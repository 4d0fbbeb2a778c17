/*
 * Feeds the Velocity screens of a workflow condition configured with a set of statuses and link
 * types in each direction. The input screen gets every status from the ConstantsManager and all
 * link types, rendered once as outward and once as inward items. The view screen gets the saved
 * statuses, sorted, and the saved link types read back from the ConditionDescriptor's args. The
 * edit screen gets both. getDescriptorParams copies the three selection keys from the submitted
 * form into the descriptor. Status id parsing is left to
 * BlockingOnLinkedIssuesStatusCondition.getValidStatusIds and link id parsing to the shared
 * helper.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.comparator.IssueStatusComparator;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;
import fr.garbelia.myaawf.workflow.condition.BlockingOnLinkedIssuesStatusCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

public class BlockingOnLinkedIssuesStatusConditionFactory extends
		AbstractWorkflowPluginFactory implements
		WorkflowPluginConditionFactory {

	private final ConstantsManager constantsManager;
	private final IssueLinkTypeManager issueLinkTypeManager;

	protected WorkflowFunctionsHelper helper;

	/**
	 * Applied to the same link types, these give the outward and inward lists; both come from the
	 * helper in the constructor.
	 */
	private Transformer inwardTransformer;
	private Transformer outwardTransformer;

	public BlockingOnLinkedIssuesStatusConditionFactory(
			ConstantsManager constantsManager,
			IssueLinkTypeManager _issueLinkTypeManager) {
		this.constantsManager = constantsManager;
		
		this.helper = WorkflowFunctionsHelper.getInstance();

		inwardTransformer = helper.getInwardTransformer();

		outwardTransformer = helper.getOutwardTransformer();

		issueLinkTypeManager = _issueLinkTypeManager;
	}

	protected void getVelocityParamsForInput(
			Map<String, Object> velocityParams) {
		// All statuses go under ARG_STATUSES while saved ones use SELECTED_STATUSES; if the two
		// constants were equal, the view step of edit would overwrite the choices.
		velocityParams.put(BlockingOnLinkedIssuesStatusCondition.ARG_STATUSES,
				Collections.unmodifiableCollection(constantsManager
						.getStatuses()));
		velocityParams.put("outwardLinkTypes", Collections
				.unmodifiableCollection(getOutwardIssueLinkTypes()));
		
		velocityParams.put("inwardLinkTypes", Collections
				.unmodifiableCollection(getInwardIssueLinkTypes()));
	}

	protected void getVelocityParamsForEdit(Map<String, Object> velocityParams,
			AbstractDescriptor descriptor) {
		// Input then view: the keys do not overlap, so edit ends up with both the full choices and
		// the saved selections.
		getVelocityParamsForInput(velocityParams);
		getVelocityParamsForView(velocityParams, descriptor);
	}

	protected void getVelocityParamsForView(Map<String, Object> velocityParams,
			AbstractDescriptor descriptor) {
		velocityParams.put(BlockingOnLinkedIssuesStatusCondition.SELECTED_STATUSES,
				getStatuses(getSelectedStatusIds(descriptor)));
		velocityParams.put("outwardLinkTypesSelected", helper
				.getIssueLinkTypesItems(
						getLinkTypes(getOutwardLinkTypeIds(descriptor)),
						outwardTransformer));
		velocityParams.put("inwardLinkTypesSelected", helper
				.getIssueLinkTypesItems(
						getLinkTypes(getInwardLinkTypeIds(descriptor)),
						inwardTransformer));
	}

	/**
	 * Receives parameters from the velocity form (user input) and extracts
	 * those used to create the ConditionDescriptor.
	 */
	public Map getDescriptorParams(Map conditionParams) {
		// Only these three keys are copied into the condition args; they match the keys the view
		// screen fills with saved values.
		return extractMultipleParams(conditionParams, EasyList.build(
				BlockingOnLinkedIssuesStatusCondition.SELECTED_STATUSES, "outwardLinkTypesSelected", "inwardLinkTypesSelected"));
	}

	/**
	 * Looks up each id and then sorts with IssueStatusComparator, so output order does not follow
	 * saved order. An empty id collection gives an empty list.
	 */
	public List<Status> getStatuses(Collection<String> _statusIds) {
		List<Status> statuses = new ArrayList<Status>();
		for (String statusId : _statusIds) {
			statuses.add(constantsManager.getStatusObject(statusId));
		}
		Collections.sort(statuses, new IssueStatusComparator());
		return statuses;
	}

	/**
	 * Subtask-style types are appended after the general list; ArrayList.addAll keeps duplicates,
	 * so a type returned by both calls appears twice.
	 */
	public Collection<IssueLinkType> getLinkTypes() {
        Collection<IssueLinkType> linkTypes = new ArrayList<IssueLinkType>();
        linkTypes.addAll(issueLinkTypeManager.getIssueLinkTypes());
        linkTypes.addAll(issueLinkTypeManager.getIssueLinkTypesByStyle("jira_subtask"));

        return linkTypes;
    }
	
	public List<IssueLinkType> getLinkTypes(List<String> _linkTypeIds) {

        List<IssueLinkType> linkTypes = new ArrayList<IssueLinkType>();

        for (Iterator<String> iterator = _linkTypeIds.iterator(); iterator.hasNext();) {
            String linkTypeId = iterator.next();

            // Ids must be decimal strings: "10000" becomes 10000L, "abc" throws
            // NumberFormatException.
            linkTypes.add(issueLinkTypeManager.getIssueLinkType(Long.valueOf(linkTypeId)));
        }

        return linkTypes;
    }
	
	@SuppressWarnings("unchecked")
	   private Collection<IssueLinkTypeItem> getOutwardIssueLinkTypes() {
	      return helper.getIssueLinkTypesItems(getLinkTypes(), outwardTransformer);
	   }

	   @SuppressWarnings("unchecked")
	   private Collection<IssueLinkTypeItem> getInwardIssueLinkTypes() {
	      return helper.getIssueLinkTypesItems(getLinkTypes(), inwardTransformer);
	   }
	   
	   private List<String> getInwardLinkTypeIds(AbstractDescriptor _descriptor) {

	       ConditionDescriptor descriptor = assertConditionDescriptor(_descriptor);

	       return helper.getInwardLinkTypeIds(descriptor.getArgs());
	   }

	   private List<String> getOutwardLinkTypeIds(AbstractDescriptor _descriptor) {

	       ConditionDescriptor descriptor = assertConditionDescriptor(_descriptor);

	       return helper.getOutwardLinkTypeIds(descriptor.getArgs());
	   }
	   
	   protected static ConditionDescriptor assertConditionDescriptor(
	           AbstractDescriptor _descriptor) {
	       // instanceof is false for null, so a null descriptor is rejected with
	       // IllegalArgumentException as well.
	       if (!(_descriptor instanceof ConditionDescriptor)) {
	           throw new IllegalArgumentException(
	                   "Descriptor must be a ConditionDescriptor.");
	       }

	       return (ConditionDescriptor) _descriptor;
	   }

	private Collection<String> getSelectedStatusIds(AbstractDescriptor _descriptor) {
		ConditionDescriptor conditionDescriptor = assertConditionDescriptor(_descriptor);
		// Which stored status ids count as valid is decided by the condition class, not by this
		// factory.
		return BlockingOnLinkedIssuesStatusCondition
				.getValidStatusIds(conditionDescriptor.getArgs());
	}
}
