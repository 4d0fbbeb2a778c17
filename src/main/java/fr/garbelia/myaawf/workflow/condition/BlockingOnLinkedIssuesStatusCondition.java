/*
 * Blocks a transition while the issue is linked, through configured link types, to an issue whose
 * status is not among the selected statuses. passesCondition first loads the link type ids and
 * allowed status ids into instance fields via initSettings, then resolves the issue from the
 * workflow entry and checks inward links before outward ones, skipping the outward check once one
 * blocks. A database failure while resolving the issue is logged and rethrown as a
 * WorkflowException. An invalid license makes it pass.
 */
package fr.garbelia.myaawf.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.workflow.WorkflowException;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.spi.WorkflowEntry;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.ofbiz.core.entity.GenericEntityException;

public class BlockingOnLinkedIssuesStatusCondition implements Condition
{
	protected Logger log = Logger.getLogger(BlockingOnLinkedIssuesStatusCondition.class);

	protected IssueLinkManager issueLinkManager;
	protected WorkflowFunctionsHelper wfHelper = WorkflowFunctionsHelper.getInstance();

    public static String ARG_LINK_TYPE = "linkType";
    public static String ARG_STATUSES = "statuses";
    public static String SELECTED_STATUSES = "selectedStatuses";

    /**
     * Refilled by initSettings on every call, so it must run before hasBlockingLinkedIssue; these
     * fields are instance state shared between calls.
     */
    protected List<String> validStatusIds = null;
    protected List<String> outwardLinkTypeIds = null;
    protected List<String> inwardLinkTypeIds = null;

    public BlockingOnLinkedIssuesStatusCondition(IssueLinkManager _issueLinkManager) {
      issueLinkManager = _issueLinkManager;
    }

    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
    	if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
    	initSettings(args);

    	boolean passedCondition = true;
    	WorkflowEntry entry = (WorkflowEntry)transientVars.get("entry");
		Issue issue = null;
    	try {
			issue = ComponentAccessor.getIssueManager().getIssueObjectByWorkflow(new Long(entry.getId()));
			passedCondition = ! hasBlockingLinkedIssue(issueLinkManager.getInwardLinks(issue.getId()), inwardLinkTypeIds, validStatusIds, false);
			if (passedCondition) {
				passedCondition = ! hasBlockingLinkedIssue(issueLinkManager.getOutwardLinks(issue.getId()), outwardLinkTypeIds, validStatusIds, true);
			}
			return passedCondition;
    	} catch (GenericEntityException e) {
			log.error("Exception: " + e, e);
			throw new WorkflowException(e);
		}
    }

    public void initSettings(Map _args) {
    	outwardLinkTypeIds = wfHelper.getOutwardLinkTypeIds(_args);
		inwardLinkTypeIds = wfHelper.getInwardLinkTypeIds(_args);
		validStatusIds = getValidStatusIds(_args);
    }

    public boolean hasBlockingLinkedIssue(List<IssueLink> _issueLinks, List<String> _linkTypeIds, List<String> _validStatusIds, boolean checkOutwardLink) {
	    boolean hasBlockingLinkedIssue = false;
		for (IssueLink link:_issueLinks) {
			// Links of other types are ignored; among matching links the loop stops at the first
			// linked issue whose status id is not allowed, e.g. allowed "6" and a linked issue in
			// status "3" blocks.
			if (_linkTypeIds.contains(link.getIssueLinkType().getId().toString())) {
				hasBlockingLinkedIssue = true;
				// For inward links the other issue is the link source, for outward links the
				// destination.
				Issue linkedIssue = (checkOutwardLink ? link.getDestinationObject() : link.getSourceObject());
				String statusId = linkedIssue.getStatusObject().getId();
				hasBlockingLinkedIssue = !validStatusIds.contains(statusId);
				if (hasBlockingLinkedIssue) {
					break;
				}
			}
		}
		return hasBlockingLinkedIssue;
    }

    public static List<String> getValidStatusIds(Map _args) {
    	List<String> statusIds = new ArrayList<String>();
    	// A missing selectedStatuses argument gives an empty list, so every linked issue of a
    	// configured type then blocks.
    	String arg = (String)_args.get(SELECTED_STATUSES);
    	if (arg != null) {
    		StringTokenizer st = new StringTokenizer(arg, ",");
    		while (st.hasMoreTokens()) {
    			statusIds.add(st.nextToken());
    		}
    	}
    	return statusIds;
    }
}
