/*
 * Shared helper for workflow plugin code, reached through one lazily created instance.
 * Comma-separated link type ids read from a workflow function's argument map become IssueLinkType
 * objects through the link type manager, and then inward or outward IssueLinkTypeItem views
 * through a Transformer. The helper also returns an issue's inward or outward links. It writes an
 * issue's pending field changes either through JIRA's change history function or directly without
 * history, and fires the issue-updated event. Other methods reindex an issue even while indexing
 * is switched off, and read the plain string options of a function's arguments.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.garbelia.jira.issue.index.IndexServiceProxy;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.util.ImportUtils;
import com.atlassian.jira.workflow.function.event.FireIssueEventFunction;
import com.atlassian.jira.workflow.function.issue.GenerateChangeHistoryFunction;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public class WorkflowFunctionsHelper
{
	protected static final Logger log = Logger.getLogger(WorkflowFunctionsHelper.class); 
	/**
	 * Created by the first call to getInstance and returned by every later call; nothing else here
	 * assigns it.
	 */
	private static WorkflowFunctionsHelper instance;

	/**
	 * Looked up once, when the instance is built, and used by getIssueLinks, whereas
	 * getIssueLinkTypeManager looks its manager up on every call.
	 */
	protected IssueLinkManager issueLinkManager = ComponentAccessor.getComponent(IssueLinkManager.class);
	
	public static WorkflowFunctionsHelper getInstance()
	{
		if(instance == null)
		{
			instance = new WorkflowFunctionsHelper();
		}
		
		return instance;
	}

	/**
	 * Resolves each id string, in iteration order, to a link type and puts it in a new list. An id
	 * that does not parse as a long makes Long.valueOf throw NumberFormatException. Because the
	 * list is new, the in-place transform done by getIssueLinkTypesItems changes only this list
	 * and never the caller's id collection.
	 */
	public List<IssueLinkType> getLinkTypes(Collection<String> _linkTypeIds)
	{
		List<IssueLinkType> linkTypes = new ArrayList<IssueLinkType>();

		Iterator<String> iterator = _linkTypeIds.iterator();
		while(iterator.hasNext()) {
			Long linkTypeId = Long.valueOf(iterator.next());
			linkTypes.add(getIssueLinkTypeManager().getIssueLinkType(linkTypeId));
		}

		return linkTypes;
	}

	public List<String> getInwardLinkTypeIds(Map _args)
	{
		return this.getLinkTypeIds(_args, "inwardLinkTypesSelected");
	}

	/**
	 * Outward ids are those under "outwardLinkTypesSelected" followed by those under
	 * "linkTypesSelected"; an id stored under both keys appears twice. Inward ids come from
	 * "inwardLinkTypesSelected" alone.
	 */
	public List<String> getOutwardLinkTypeIds(Map _args)
	{
		List<String> linkTypeIds = new ArrayList<String>();

		linkTypeIds.addAll(this.getLinkTypeIds(_args, "outwardLinkTypesSelected"));
		linkTypeIds.addAll(this.getLinkTypeIds(_args, "linkTypesSelected"));

		return linkTypeIds;
	}

	/**
	 * A missing key gives an empty list. StringTokenizer drops empty pieces, so "10000,,10001"
	 * gives ["10000", "10001"]. Tokens are kept as written, without trimming.
	 */
	private List<String> getLinkTypeIds(Map _args, String _key)
	{
		List<String> linkTypeIds = new ArrayList<String>();
		String arg = (String) _args.get(_key);

		if(arg != null) {
			StringTokenizer st = new StringTokenizer(arg, ",");
			while(st.hasMoreTokens()) {
				linkTypeIds.add(st.nextToken());
			}
		}

		return linkTypeIds;
	}

	/**
	 * Maps an IssueLinkType to its inward-side IssueLinkTypeItem; getIssueLinkTypeItems and
	 * getInwardIssueLinkTypesItemsFromIds hand it to getIssueLinkTypesItems.
	 */
	public Transformer getInwardTransformer() {

		return new Transformer() {

			public Object transform(Object _o) {

				IssueLinkType issueLinkType = (IssueLinkType)_o;
				return IssueLinkTypeItem.getInwardIssueLinkTypeItem(issueLinkType);
			}
		};
	}


	/**
	 * Same as getInwardTransformer but yields the outward-side item of each link type.
	 */
	public Transformer getOutwardTransformer() {

		return new Transformer() {

			public Object transform(Object _o) {

				IssueLinkType issueLinkType = (IssueLinkType)_o;
				return IssueLinkTypeItem.getOutwardIssueLinkTypeItem(issueLinkType);
			}
		};
	}

	public Collection<IssueLinkTypeItem> getIssueLinkTypesItemsFromIds(Collection<String> _linkTypesIds, Transformer _transformer) {

		return this.getIssueLinkTypesItems(this.getLinkTypes(_linkTypesIds), _transformer);
	}

	public Collection<IssueLinkTypeItem> getInwardIssueLinkTypesItemsFromIds(Collection<String> _linkTypesIds) {

		return this.getIssueLinkTypesItems(this.getLinkTypes(_linkTypesIds), this.getInwardTransformer());
	}

	public Collection<IssueLinkTypeItem> getOutwardIssueLinkTypesItemsFromIds(Collection<String> _linkTypesIds) {

		return this.getIssueLinkTypesItems(this.getLinkTypes(_linkTypesIds), this.getOutwardTransformer());
	}

	/**
	 * CollectionUtils.transform replaces each element of the given collection in place with the
	 * transformer's result. The returned object is therefore the argument itself, now holding
	 * items instead of link types, so the caller's collection must not be used as link types
	 * afterwards.
	 */
	public Collection<IssueLinkTypeItem> getIssueLinkTypesItems(Collection<IssueLinkType> _linkTypes, Transformer _transformer) {

		Collection linkTypeItems = _linkTypes;

		CollectionUtils.transform(linkTypeItems, _transformer);

		return linkTypeItems;
	}

	/**
	 * Inward items come first, then outward items, each in the order of its id list; one link type
	 * can appear once on each side.
	 */
	public Collection<IssueLinkTypeItem> getIssueLinkTypeItems(List<String> _inwardLinkTypeIds, List<String> _outwardLinkTypeIds) {

		Collection<IssueLinkTypeItem> issueLinkTypeItems = new ArrayList<IssueLinkTypeItem>();
		issueLinkTypeItems.addAll(this.getIssueLinkTypesItemsFromIds(_inwardLinkTypeIds, this.getInwardTransformer()));
		issueLinkTypeItems.addAll(this.getIssueLinkTypesItemsFromIds(_outwardLinkTypeIds, this.getOutwardTransformer()));

		return issueLinkTypeItems;
	}
	
	public IssueLinkTypeManager getIssueLinkTypeManager()
	{
		return ComponentAccessor.getComponentOfType(IssueLinkTypeManager.class);
	}

	/**
	 * Picks the link manager's outward links of the issue when _outward is true, otherwise its
	 * inward links.
	 */
	public Collection<IssueLink> getIssueLinks(boolean _outward, Long _issueId) {

		Collection<IssueLink> issueLinks = null;

		if (_outward) {
			issueLinks = issueLinkManager.getOutwardLinks(_issueId);
		} else {
			issueLinks = issueLinkManager.getInwardLinks(_issueId);
		}

		return issueLinks;
	}

	/**
	 * Save modified fields in the database without generating a history entry in the user interface.
	 */
	public void storeModifiedFieldsWithoutHistory(final MutableIssue _issue)
	{
		FieldManager fieldManager = ComponentAccessor.getFieldManager();
		// Keys are field ids and values are ModifiedValue entries holding the pending new value.
		Map modifiedFields = _issue.getModifiedFields();
		for (Iterator iterator = modifiedFields.keySet().iterator(); iterator.hasNext();)
		{
			final String fieldId = (String) iterator.next();
			// Only orderable fields with a non-null new value are written through createValue.
			// Other entries are skipped, yet they are still cleared by the reset below.
			if (fieldManager.isOrderableField(fieldId))
			{
				OrderableField field = fieldManager.getOrderableField(fieldId);
				Object newValue = ((ModifiedValue) modifiedFields.get(fieldId)).getNewValue();
				if (newValue != null)
				{
					field.createValue(_issue, newValue);
				}
			}
		}

		// Since we have stored the modified values, now reset them.
		_issue.resetModifiedFields();
	}

	/**
	 * Delegates to JIRA's GenerateChangeHistoryFunction, passing the workflow maps and property
	 * set through unchanged, so the issue's changes are stored with history entries.
	 */
	public void storeModifiedFields(Map transientVars, Map args, PropertySet ps)
	{
		GenerateChangeHistoryFunction gchFunction = new GenerateChangeHistoryFunction();
		gchFunction.execute(transientVars, args, ps);
	}
	
	public void storeModifiedFields(MutableIssue _issue, WorkflowContext _wfc)
	{
		// Builds the transient map that the function reads, with the issue under "issue" and the
		// workflow context under "context"; the function gets no arguments and no property set.
		Map transientVars = EasyMap.build("issue", _issue, "context", _wfc);
		Map args = Collections.EMPTY_MAP;
		PropertySet ps = null;
		
		this.storeModifiedFields(transientVars, args, ps);
	}

	public void fireUpdateEvent(Map transientVars, Map args, PropertySet ps)
	{
		FireIssueEventFunction fieFunction = new FireIssueEventFunction();
		fieFunction.execute(transientVars, args, ps);
	}
	
	public void fireUpdateEvent(MutableIssue _issue, WorkflowContext _wfc)
	{
		Map transientVars = EasyMap.build("issue", _issue, "context", _wfc);
		// FireIssueEventFunction reads the event type from the "eventTypeId" argument, set here to
		// the issue-updated event.
		Map args = EasyMap.build("eventTypeId", EventType.ISSUE_UPDATED_ID);
		PropertySet ps = null;
		
		this.fireUpdateEvent(transientVars, args, ps);
	}
	
	/**
	 * When indexing is enabled, the issue is reindexed directly. Otherwise indexing is switched on
	 * for this call only and switched back off in the finally block, even when reindexing fails.
	 * An IndexException is logged on that second path. On either path the exception ends up
	 * wrapped in a WorkflowException that names the issue key.
	 */
	public void reIndexIssue(final Issue issue) throws WorkflowException
	{
		try {
			if(ImportUtils.isIndexIssues())
			{
				IndexServiceProxy.reIndex(issue);
			}
			else
			{
				ImportUtils.setIndexIssues(true);
				try
				{
					IndexServiceProxy.reIndex(issue);
				} catch (IndexException e) {

					log.error(e);
					throw e;
				} finally {
					ImportUtils.setIndexIssues(false);
				}
			}
		} catch (IndexException e) {
			throw new WorkflowException("Not able to index issue " + issue.getKey(), e);
		}
	}
	
	/**
	 * Is the recursive option set to true ?
	 * 
	 * @param _args workflow arguments
	 * @return true if the workflow function should apply its transfo on the subtree
	 */
	public static Boolean getRecursive(final Map _args)
	{
		// Boolean.valueOf yields true only for "true" in any letter case; a missing argument or
		// any other text yields false.
		return Boolean.valueOf((String) _args.get("recursive"));
	}

	/**
	 * Is the eventFired option set to true ?
	 * 
	 * @param _args workflow arguments
	 * @return true if the workflow function should fire jira event on the subtree
	 */
	public static Boolean getEventFired(final Map _args)
	{
		// Parsed like getRecursive: only "true", ignoring case, gives true, and a missing value
		// gives false.
		return Boolean.valueOf((String) _args.get("eventFired"));
	}

	/**
	 * Get argument "action".
	 * 
	 * @param _args workflow arguments
	 * @return the transition action id
	 */
	public static String getTransitionActionId(final Map _args)
	{
		return (String) _args.get("action");
	}

	/**
	 * Get argument "autoTransitionComment".
	 * 
	 * @param _args workflow arguments
	 * @return the autoTransitionComment to apply to transition when executing a workflow function
	 */
	public static String getAutoTransitionComment(final Map _args)
	{
		return (String) _args.get("autoTransitionComment");
	}

	/**
	 * Get argument "flagproperty".
	 * 
	 * @param _args workflow arguments
	 * @return the flag property name
	 */
	public static String getAutoTransitionFlag(final Map _args)
	{
		return (String) _args.get("flagproperty");
	}

	
}
