package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.autotransition.DefaultAutoTransitionComponentAccessor;
import fr.garbelia.myaawf.issue.link.IssueLinkTypeItem;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Auto Transition Function class
 */
public class AutoTransitionFunction extends ATransitionFunction implements FunctionProvider
{
    private static final String FQCN = AutoTransitionFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

    protected final AutoTransitionManager autoTransitionManager;
    protected final IssueManager issueManager;

    protected WorkflowFunctionsHelper wfHelper;

    /**
     * Not recursive and no link types until initSettings reads them from the args.
     */
    protected boolean isRecursive;
    protected List outwardLinkTypeIds;
    protected List inwardLinkTypeIds;

    public AutoTransitionFunction(final DefaultAutoTransitionComponentAccessor _autoTransitionComponentAccessor, final IssueManager _issueManager)
    {
        this.wfHelper = WorkflowFunctionsHelper.getInstance();

        isRecursive = false;
        outwardLinkTypeIds = null;
        inwardLinkTypeIds = null;

        this.autoTransitionManager = _autoTransitionComponentAccessor.getAutoTransitionManager();
        this.issueManager = _issueManager;
    }

    /**
     * Initialization method; also reads the plugin's settings.
     * 
     * @param _transientVars
     *            the transient variables passed to the function
     * @param _args
     *            the arguments passed to the function (from the plugin XML descriptor)
     * @param _ps
     * @throws WorkflowException
     * @throws InvalidInputException
     */
    @Override
    public void init(Map _transientVars, Map _args, PropertySet _ps) throws InvalidInputException, WorkflowException
    {
        super.init(_transientVars, _args, _ps);
        // Settings are read again on every init, so each execution uses its own descriptor args.
        initSettings(_args);
    }

    /**
     * Executes the post-function.
     * <p>
     * This transitions the linked issues, and recursively their linked issues when the transition is recursive.
     * 
     * @param _transientVars
     * @param _args
     * @param _ps
     * @throws WorkflowException
     */
    public void execute(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException
    {
        // Check MyAAWF License
        if (!ProductImpl.getInstance().isLicenseValid())
        {
            return;
        }
        
        init(_transientVars, _args, _ps);

        transitionIssues();
    }

    /**
     * Link type items are built from both the inward and the outward ids.
     */
    protected void transitionIssues() throws WorkflowException
    {
        // Check Linked Issues
        transitionLinkedIssues(wfHelper.getIssueLinkTypeItems(inwardLinkTypeIds, outwardLinkTypeIds), getIssue());
    }

    /**
     * For each link type item, the source issue's links in that direction are filtered to that
     * type and the issue at the other end is transitioned.
     */
    protected void transitionLinkedIssues(Collection _issueLinkTypeItems, Issue _srcIssue)
    {
        Iterator itIssueLinkTypeItems = _issueLinkTypeItems.iterator();
        while (itIssueLinkTypeItems.hasNext())
        {
            IssueLinkTypeItem issueLinkTypeItem = (IssueLinkTypeItem) itIssueLinkTypeItems.next();

            // get the issue links for the current type
            Collection issueLinks = wfHelper.getIssueLinks(issueLinkTypeItem.isOutward(), _srcIssue.getId());

            // iterate on these
            Iterator itIssueLinks = issueLinks.iterator();
            while (itIssueLinks.hasNext())
            {
                // An outward link leads to its destination and an inward link to its source.
                IssueLink issueLink = (IssueLink) itIssueLinks.next();

                // Filter on the current issue link type
                if (issueLinkTypeItem.getId().equals(issueLink.getLinkTypeId()))
                {
                    // Get the linked issue
                    Issue linkedIssue = issueLinkTypeItem.isOutward() ? issueLink.getDestinationObject() : issueLink.getSourceObject();
                    
                   // Do not perform if this auto-transition has already been done this round
                   AutoTransitionState state = getAutoTransitionState(linkedIssue, issueLinkTypeItem.getIssueLinkType());
                   // The first lookup of a linked issue records it in autoTransitionedIssues, so a
                   // later link to the same issue, through any type, is skipped with a warning.
                   // This also keeps recursion from looping on cyclic links.
                   if (state == AutoTransitionState.NONE)
                   {
                       transitionLinkedIssue(_srcIssue, linkedIssue);
                       if (isRecursive)
                       {   
                           // Recursion follows only the same link type item, starting from the
                           // issue just transitioned.
                           transitionLinkedIssues(EasyList.build(issueLinkTypeItem), linkedIssue);
                       }
                   }
                   else
                   {
                       log.warn(getI18nBean().getText("msg.value.autotranstion.already.done.from.parent", new Object[] { _srcIssue.getKey(), issueLinkTypeItem.getName() }));
                   }


                }
            }
        }

    }

    /**
     * Keyed by issue id, with the link type id of the first visit as value; entries stay for as
     * long as this function instance exists.
     */
    protected Map autoTransitionedIssues = new HashMap();
    enum AutoTransitionState
    {
        NONE, DONE_ONCE, DONE_MANY
    }


    /**
     * Returns NONE and records the issue the first time an issue id is seen, and DONE_ONCE after
     * that; the stored link type id is only checked for presence.
     */
    private AutoTransitionState getAutoTransitionState(final Issue _issue, final IssueLinkType _issueLinkType)
    {
        AutoTransitionState autoTransitionState = AutoTransitionState.NONE;
        Long issueLinkTypeId = (Long) autoTransitionedIssues.get(_issue.getId());
        if (issueLinkTypeId != null)
        {
            autoTransitionState = AutoTransitionState.DONE_ONCE;
        } else
        {
            autoTransitionedIssues.put(_issue.getId(), _issueLinkType.getId());
        }
        
        return autoTransitionState;
    }


    private void transitionLinkedIssue(Issue _srcIssue, Issue _linkedIssue)
    {
        // The auto-transition manager chooses and performs the transition for the linked issue.
        autoTransitionManager.performAutoTransition(_linkedIssue);
    }

    // ===========================================================================================================
    // Initialization helpers

    /**
     * This method gets the plugin's settings from the parameters hash Map.
     * 
     * @param _args
     *            transient variable from PostFunction execution
     */
    public void initSettings(Map _args)
    {
        // Get the configuration from the args map.
        String argRecursive = (String) _args.get("recursiveAutotransition");

        // A null value or anything but "true", in any case, gives false.
        isRecursive = Boolean.valueOf(argRecursive);

        outwardLinkTypeIds = wfHelper.getOutwardLinkTypeIds(_args);
        inwardLinkTypeIds = wfHelper.getInwardLinkTypeIds(_args);
    }

    /* ===== Functions that generate the plugin's XML file ===== */
    /**
     * This method creates the function descriptor of this post-function.
     * 
     * @param fieldName
     *            field name
     * @param fieldValue
     *            field value
     * @param fieldType
     *            field type
     * 
     * @return function description for OSWorkflow
     */
    public static FunctionDescriptor makeDescriptor(String fieldName, String fieldValue, String fieldType)
    {
        DescriptorFactory factory = DescriptorFactory.getFactory();
        FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        // With type "class", OSWorkflow instantiates the class named in the "class.name" arg; the
        // field arguments are not stored.
        descriptor.setType("class");
        descriptor.getArgs().put("class.name", AutoTransitionFunction.class.getName());

        return descriptor;
    }
}
