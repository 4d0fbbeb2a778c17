package fr.garbelia.myaawf.workflow.postfunction;

import com.atlassian.jira.bc.EntityNotFoundException;
import com.atlassian.jira.event.issue.IssueEventBundle;
import com.atlassian.jira.event.issue.IssueEventBundleFactory;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.WorkflowUtil;
import com.atlassian.jira.workflow.function.event.FireIssueEventFunction;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.event.type.ExtendedEventTypeManager;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.ofbiz.core.entity.GenericValue;

/**
 * Workflow post-function that dispatches an issue event whose type comes from the eventTypeName or
 * eventTypeId argument, built from the transition's transient variables.
 */
public class FireIssueEventNameFunction implements FunctionProvider
{
	private final static Logger log = Logger.getLogger (FireIssueEventNameFunction.class);
	
    private static final String EVENT_TYPE_NAME = "eventTypeName"; // Selected Event Type Name
    private static final String EVENT_TYPE_ID = "eventTypeId";
    private static final String SHARED_PARAMS = "sharedParams";

    private static final String I18N_RESOURCES_PREFIX = "minyaa.i18n.";
    private static final String I18NBEAN_EVENT = "i18nBeanEvent";
    private static final String WORKLOG_MANAGER = "worklogManager";
    
	private final ExtendedEventTypeManager	eventTypeAccessor;
    private WorklogManager 				worklogManager;
    private IssueEventManager 			issueEventManager;
    private IssueEventBundleFactory 	issueEventBundleFactory;

    public FireIssueEventNameFunction(final WorklogManager _worklogManager, final IssueEventManager _issueEventManager, final ExtendedEventTypeManager _eventTypeAccessor,
    								  final IssueEventBundleFactory _issueEventBundleFactory)
    {
    	this.worklogManager = _worklogManager;
    	this.issueEventManager = _issueEventManager;
    	this.issueEventBundleFactory = _issueEventBundleFactory;
    	this.eventTypeAccessor = _eventTypeAccessor;
    }

    public void execute(final Map _transientVars, final Map _args, final PropertySet _ps)
    {
    	// When the licence check fails, the function returns without firing any event and without
    	// raising an error, so the transition still completes.
    	if (!ProductImpl.getInstance().isLicenseValid())
    	{
    		return;
    	}
    	
    	Long eventTypeId = null; 
		// The name is looked up first. An unknown name is caught below and leaves eventTypeId
		// null, so it only matters if no eventTypeId argument is given.
		final String eventTypeName = (String) _args.get(EVENT_TYPE_NAME);
        try
		{
        	if ((eventTypeName != null) && ! "".equals(eventTypeName))
        	{
			   eventTypeId = this.getEventTypeId(eventTypeName);
        	}
		}
		catch (final EntityNotFoundException eex)
		{
			// do Nothing 
		}
        
		// An eventTypeId argument given as a Long or a String overrides the id resolved from the
		// name. A String that is not a number throws NumberFormatException here.
		final Object object = _args.get(EVENT_TYPE_ID);
		if (object instanceof Long)
		{
			eventTypeId = (Long) _args.get(EVENT_TYPE_ID);
		}
		else if (object instanceof String)
		{
			eventTypeId = new Long((String)object);
		}
		
        // With neither a known name nor an id argument, no event is dispatched.
        if (eventTypeId != null)
        {
            final Issue issue                   = (Issue) _transientVars.get("issue");
            final Comment comment               = (Comment) _transientVars.get("commentValue");
            final GenericValue changeGroup      = (GenericValue) _transientVars.get("changeGroup");
            final String originalAssigneeId = (String)_transientVars.get("originalAssigneeId");

            // Parameters as per normal Issue Events
            final Map params = new HashMap(4);
            params.put("eventsource", "workflow");
            final I18nHelper helper = this.getI18nBean(_transientVars, _args, _ps);
            params.put(I18NBEAN_EVENT, helper);
            params.put(WORKLOG_MANAGER, worklogManager);

            // Shared params are added after the fixed entries. A shared key named eventsource,
            // i18nBeanEvent or worklogManager therefore replaces the value set above.
            extendEventParamsWithSharedParams(params, _transientVars, _args);

            boolean sendMail = true;
            // Mail is sent unless sendBulkNotification is present. When it is present it must be a
            // Boolean, or the cast throws ClassCastException.
            if (_transientVars.get("sendBulkNotification") != null)
            {
                sendMail = ((Boolean) _transientVars.get("sendBulkNotification")).booleanValue();
            }

            final ApplicationUser caller = WorkflowUtil.getCallerUser(_transientVars);

            final IssueEventBundle eventBundle = issueEventBundleFactory.createWorkflowEventBundle(eventTypeId, issue, caller, comment, changeGroup, params, sendMail, originalAssigneeId);
            issueEventManager.dispatchEvent(eventBundle);
        }
    }

    /**
     * Extends the map which contains the Event Paramters by the values of the shared Parameters. <br>
     * Here, the Workflow Arguments are used to fill the Map. After this step the Workflow arguments don't needed to used anymore. <br>
     * The default implementation takes only the param keys from the Workflow arguments and fill the Map by the values from the workflow Map.<br>
     * In case that you need another values than the workflow Map provide, you need to override this method. <br>
     * 
     * @param _params the Event params
     * @param _transientVars the Workflow params
     * @param _args the Workflow args
     */
    @SuppressWarnings("unchecked")
	protected void extendEventParamsWithSharedParams(final Map _params, final Map _transientVars, final Map _args)
    {
        // Every listed key is copied with its transient value. A key absent from transientVars is
        // still put, with a null value.
        final List sharedParamKeys = getSharedParamKeys(_args);

        if (!sharedParamKeys.isEmpty())
        {
            final Iterator ite = sharedParamKeys.iterator();
            while (ite.hasNext())
            {
                final String sharedParamKey = (String) ite.next();
                final Object sharedParam = _transientVars.get(sharedParamKey);
                _params.put(sharedParamKey, sharedParam);
            }
        }
    }

    /**
     * Extract the shared Params keys from the Workflow Arguments Map and returns the list of them.
     * 
     * @param _args the Workflows args
     * @return the list of the shared Params keys
     */
    public static List getSharedParamKeys(final Map _args)
    {
        final List sharedParamKeys = new ArrayList();
        // Keys are split on commas only and spaces are kept, so "a, b" yields "a" and " b". Empty
        // tokens are dropped, so "a,,b" yields two keys. A missing argument gives an empty list.
        final String arg = (String) _args.get(SHARED_PARAMS);
        if (arg != null)
        {
            for (final StringTokenizer st = new StringTokenizer(arg, ","); st.hasMoreTokens();)
            {
                sharedParamKeys.add(st.nextToken());
            }
        }
        return sharedParamKeys;
    }

    /**
     * Returns the < code>I18nHelper</code> instance, which will be put to the Event params.
     * 
     * @param _transientVars the Workflow transient vars
     * @param _args the Workflow arguments
     * @param _ps the current workflow PropertySet
     * @return the < code>I18nHelper</code> instance, which will be put to the Event params
     */
    protected I18nHelper getI18nBean(final Map _transientVars, final Map _args, final PropertySet _ps)
    {
        // The arguments are not used here. Subclasses can override this to build a helper from
        // them.
        return new I18nBean();
    }

	/**
	 * Resolves an event type name to its id. It throws EntityNotFoundException when the accessor
	 * returns null, which execute catches and ignores.
	 */
	protected Long getEventTypeId(final String _eventTypeName) throws EntityNotFoundException
	{
		final EventType eventType = eventTypeAccessor.getEventTypeByName(_eventTypeName);
		if (eventType == null)
		{
			throw new EntityNotFoundException(_eventTypeName + " is unknow as Issue EventType !!!");
		}
		return eventType.getId();
	}
    
    /**
     * Builds a "class" type function descriptor that carries the given event type id as an
     * argument.
     */
    public static FunctionDescriptor makeDescriptor(final Long eventTypeId)
    {
        final FunctionDescriptor descriptor = DescriptorFactory.getFactory().createFunctionDescriptor();
        descriptor.setType("class");
        descriptor.getArgs().put("class.name", FireIssueEventFunction.class.getName());
        descriptor.getArgs().put(EVENT_TYPE_ID, eventTypeId);
        return descriptor;
    }
}
