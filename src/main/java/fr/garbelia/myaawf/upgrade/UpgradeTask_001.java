/*
 * Supplies class-name mappings for workflow conditions, post-functions and validators to the
 * upgrade logic inherited from AbstractWorkflowUpgradeTask. The constructor hands the workflow
 * manager and plugin accessor to that base class. init adds entries to the three maps returned by
 * the base class getters. getBuildNumber and getPluginKey identify the task to SAL's plugin
 * upgrade mechanism. Keys are com.atlassian.jira or com.minyaa class names, and values are
 * fr.garbelia.myaawf classes with the same simple name.
 */
package fr.garbelia.myaawf.upgrade;

import com.garbelia.jira.upgrade.AbstractWorkflowUpgradeTask;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * Initial upgrade task for MyAaWF.
 * <p>Allow to change projet fqcn.</p>
 */
public class UpgradeTask_001 extends AbstractWorkflowUpgradeTask implements PluginUpgradeTask {

    // -------------------------------------------------------------------------
    // Class static members
    // -------------------------------------------------------------------------

	/**
	 * Class name Fully Qualified (FQCN).
	 */
	private static final String FQCN = UpgradeTask_001.class.getName();

	/**
	 * Logger of class
	 */
	private static final Logger log = Logger.getLogger( FQCN );

    // -------------------------------------------------------------------------
    // Member attributes
    // -------------------------------------------------------------------------

    /**
     * Jira Work Flow Manager.
     */
    private WorkflowManager workflowManager;
    
    /**
     * Infos about the product/plugin.
     */
    private Product product = ProductImpl.getInstance();

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Constructor UpgradeTask.
     * @param workflowManager         Jira Work Flow Manager
     * @param pluginAccessor The plugin accessor
     */
    public UpgradeTask_001(final WorkflowManager workflowManager, final PluginAccessor pluginAccessor)
    {
        // Both collaborators go only to the base class constructor; this class keeps no reference
        // to them itself.
        super(workflowManager, pluginAccessor);
    }

    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------

    /** Implements method of PluginUpgradeTask */
    public int getBuildNumber()
    {
        // SAL orders a plugin's upgrade tasks by this number, so these mappings come before those
        // of the tasks numbered 2, 3 and 4.
        return 1;
    }

    /** Implements method of PluginUpgradeTask */
    @Override
    public String getShortDescription()
    {
        return "Upgrade Workflows descriptors for Minyaa Workflows";
    }

    /**
     * Init.
     */
    @Override
    protected void init(){
	    // Conditions
	    Map<String, String> conditionsMappings = super.getConditionsMappings();
        // Each put adds source → target, and only the package changes. For example,
        // com.atlassian.jira.workflow.condition.AllowLeader maps to
        // fr.garbelia.myaawf.workflow.condition.AllowLeader. A repeated key would replace the
        // earlier value, as Map.put does.
        conditionsMappings.put("com.atlassian.jira.workflow.condition.AllowLeader", 
        		"fr.garbelia.myaawf.workflow.condition.AllowLeader");
        conditionsMappings.put("com.atlassian.jira.workflow.condition.AllowReporter",
        		"fr.garbelia.myaawf.workflow.condition.AllowReporter");
        conditionsMappings.put("com.atlassian.jira.workflow.condition.ValidatingIssueCondition",
        		"fr.garbelia.myaawf.workflow.condition.ValidatingIssueCondition");
        conditionsMappings.put("com.atlassian.jira.workflow.condition.ActivityCondition",
        		"fr.garbelia.myaawf.workflow.condition.ActivityCondition");
        conditionsMappings.put("com.atlassian.jira.workflow.condition.InactivityCondition",
        		"fr.garbelia.myaawf.workflow.condition.InactivityCondition");
        conditionsMappings.put("com.atlassian.jira.workflow.condition.DateReachedCondition",
        		"fr.garbelia.myaawf.workflow.condition.DateReachedCondition");
	    // Names under com.minyaa and com.atlassian both map into the same fr.garbelia.myaawf
	    // condition package.
	    conditionsMappings.put("com.minyaa.workflow.condition.AutoActionOnlyCondition",
	    		"fr.garbelia.myaawf.workflow.condition.AutoActionOnlyCondition");
	    // A blocking check on linked issues' status keeps its simple name unchanged under the
	    // target package, like every other entry.
	    conditionsMappings.put("com.minyaa.workflow.condition.BlockingOnLinkedIssuesStatusCondition",
	    		"fr.garbelia.myaawf.workflow.condition.BlockingOnLinkedIssuesStatusCondition");
	    
	    // Functions
	    Map<String, String> functionsMappings = super.getFunctionsMappings();
        // Function targets use a postfunction package rather than function, so the last package
        // segment changes as well as the prefix. For example,
        // com.atlassian.jira.workflow.function.InheritPriorityFunction becomes
        // fr.garbelia.myaawf.workflow.postfunction.InheritPriorityFunction.
        functionsMappings.put("com.atlassian.jira.workflow.function.InheritPriorityFunction",
        		"fr.garbelia.myaawf.workflow.postfunction.InheritPriorityFunction");
        functionsMappings.put("com.atlassian.jira.workflow.function.InheritComponentsFunction",
        		"fr.garbelia.myaawf.workflow.postfunction.InheritComponentsFunction");
        functionsMappings.put("com.atlassian.jira.workflow.function.InheritAffectedVersionsFunction",
        		"fr.garbelia.myaawf.workflow.postfunction.InheritAffectedVersionsFunction");
        functionsMappings.put("com.atlassian.jira.workflow.function.InheritFixVersionsFunction",
        		"fr.garbelia.myaawf.workflow.postfunction.InheritFixVersionsFunction");
        // The two propagation entries that follow cover versions pushed to sub-tasks. Custom-field
        // propagation to sub-tasks is not mapped in this task.
        functionsMappings.put("com.atlassian.jira.workflow.function.InheritCustomFieldFromParentFunction", 
        		"fr.garbelia.myaawf.workflow.postfunction.InheritCustomFieldFromParentFunction");
        functionsMappings.put("com.atlassian.jira.workflow.function.PropagateAffectedVersionToSubTask", 
        		"fr.garbelia.myaawf.workflow.postfunction.PropagateAffectedVersionToSubTask");
        functionsMappings.put("com.atlassian.jira.workflow.function.PropagateFixVersionToSubTask", 
        		"fr.garbelia.myaawf.workflow.postfunction.PropagateFixVersionToSubTask");
        functionsMappings.put("com.atlassian.jira.workflow.function.PropagateFieldToLinkedIssues", 
        		"fr.garbelia.myaawf.workflow.postfunction.PropagateFieldToLinkedIssues");
        // This source sits one package deeper, under function.event. The event segment is dropped,
        // giving fr.garbelia.myaawf.workflow.postfunction.FireIssueEventNameFunction.
        functionsMappings.put("com.atlassian.jira.workflow.function.event.FireIssueEventNameFunction", 
        		"fr.garbelia.myaawf.workflow.postfunction.FireIssueEventNameFunction");
        // From here the sources are com.minyaa names, kept in the same map as the
        // com.atlassian.jira ones and sharing the same postfunction target package.
        functionsMappings.put("com.minyaa.workflow.function.BackToPreviousStepFunction",
        		"fr.garbelia.myaawf.workflow.postfunction.BackToPreviousStepFunction");
	    // The last function entry; no other function keys are added by this task.
	    functionsMappings.put("com.minyaa.workflow.function.TransitionSubtasksFunction", 
		        "fr.garbelia.myaawf.workflow.postfunction.TransitionSubtasksFunction");
	    
	    // Validators
	    Map<String, String> validatorsMappings = super.getValidatorsMappings();
        // Validator names keep the validator segment, and only the prefix up to workflow is
        // replaced.
        validatorsMappings.put("com.atlassian.jira.workflow.validator.ResolutionCommentValidator", 
        		"fr.garbelia.myaawf.workflow.validator.ResolutionCommentValidator");
        validatorsMappings.put("com.atlassian.jira.workflow.validator.FixVersionSelectionValidator", 
        		"fr.garbelia.myaawf.workflow.validator.FixVersionSelectionValidator");
        validatorsMappings.put("com.atlassian.jira.workflow.validator.AffectedVersionSelectionValidator", 
        		"fr.garbelia.myaawf.workflow.validator.AffectedVersionSelectionValidator");
	    // FibonacciOnResolutionValidator is the only com.minyaa validator source in this task; the
	    // other three validator keys are com.atlassian.jira names.
	    validatorsMappings.put("com.minyaa.workflow.validator.FibonacciOnResolutionValidator", 
		        "fr.garbelia.myaawf.workflow.validator.FibonacciOnResolutionValidator");
    }

    /**
     * Get Plugin Key.
     */
	@Override
	public String getPluginKey() {
		// The key is read from the ProductImpl instance taken when the field was initialised, the
		// same source the other upgrade tasks use.
		return this.product.getPluginKey();
	}
}
