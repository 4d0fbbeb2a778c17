/*
 * Supplies a further set of class-name mappings for workflow conditions, post-functions and
 * validators to the upgrade logic inherited from AbstractWorkflowUpgradeTask, as build number 4.
 * The constructor passes its collaborators to that base class. init adds entries to the condition,
 * function and validator maps returned by the base class getters. Sources are com.minyaa or
 * com.atlassian.jira class names, and targets are fr.garbelia.myaawf classes with the same simple
 * name.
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
 * Fourth upgrade task for MyAaWF.
 * <p>Rename minyaa classes to myaawf ones.</p>
 */
public class UpgradeTask_004 extends AbstractWorkflowUpgradeTask implements PluginUpgradeTask {

    // -------------------------------------------------------------------------
    // Class static members
    // -------------------------------------------------------------------------

	/**
	 * Class name Fully Qualified (FQCN).
	 */
	private static final String FQCN = UpgradeTask_004.class.getName();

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
    public UpgradeTask_004(final WorkflowManager workflowManager, final PluginAccessor pluginAccessor)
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
        // Being numbered 4, this task is ordered by SAL after the tasks numbered 1 to 3 for the
        // same plugin.
        return 4;
    }

    /** Implements method of PluginUpgradeTask */
    @Override
    public String getShortDescription()
    {
        return "Upgrade Workflows descriptors for Minyaa Workflows (ALKMW-17)";
    }

    /**
     * Init.
     */
    @Override
    protected void init(){
	    // Conditions
	    Map<String, String> conditionsMappings = super.getConditionsMappings();
	    // AllowReporter is also mapped in UpgradeTask_001, to the same target, so both tasks map
	    // this class identically.
	    conditionsMappings.put("com.atlassian.jira.workflow.condition.AllowReporter",
		        "fr.garbelia.myaawf.workflow.condition.AllowReporter");
	    // The remaining condition sources here all come from com.minyaa.workflow.condition, and
	    // each keeps its simple name under fr.garbelia.myaawf.workflow.condition.
	    conditionsMappings.put("com.minyaa.workflow.condition.FlagCondition",
		        "fr.garbelia.myaawf.workflow.condition.FlagCondition");
	    conditionsMappings.put("com.minyaa.workflow.condition.IsAssignedCondition",
		        "fr.garbelia.myaawf.workflow.condition.IsAssignedCondition");
	    conditionsMappings.put("com.minyaa.workflow.condition.IsUnassignedCondition",
		        "fr.garbelia.myaawf.workflow.condition.IsUnassignedCondition");
	    conditionsMappings.put("com.minyaa.workflow.condition.PatternCondition",
		        "fr.garbelia.myaawf.workflow.condition.PatternCondition");
	    
	    // Functions
	    Map<String, String> functionsMappings = super.getFunctionsMappings();
	    // Function targets go to the postfunction package. For example,
	    // com.minyaa.workflow.function.MoveIssueFunction becomes
	    // fr.garbelia.myaawf.workflow.postfunction.MoveIssueFunction.
	    functionsMappings.put("com.minyaa.workflow.function.AutoTransitionFunction",
		        "fr.garbelia.myaawf.workflow.postfunction.AutoTransitionFunction");
	    functionsMappings.put("com.minyaa.workflow.function.MoveIssueFunction",
		        "fr.garbelia.myaawf.workflow.postfunction.MoveIssueFunction");
	    // Unlike its neighbours, this source is a com.atlassian.jira name. The version-propagation
	    // counterparts for sub-tasks were mapped in UpgradeTask_001.
	    functionsMappings.put("com.atlassian.jira.workflow.function.PropagateCustomFieldToSubTask",
		        "fr.garbelia.myaawf.workflow.postfunction.PropagateCustomFieldToSubTask");
	    // The last function entry; no other function keys are added by this task.
	    functionsMappings.put("com.minyaa.workflow.function.TransitionFlaggedTransitionsFunction",
		        "fr.garbelia.myaawf.workflow.postfunction.TransitionFlaggedTransitionsFunction");
	    
	    // Validators
	    Map<String, String> validatorsMappings = super.getValidatorsMappings();
	    // All four validator sources in this task are com.atlassian.jira names, each mapped into
	    // fr.garbelia.myaawf.workflow.validator with an unchanged simple name.
	    validatorsMappings.put("com.atlassian.jira.workflow.validator.CombinedValidator",
		        "fr.garbelia.myaawf.workflow.validator.CombinedValidator");
	    validatorsMappings.put("com.atlassian.jira.workflow.validator.CustomFieldDateValidator",
		        "fr.garbelia.myaawf.workflow.validator.CustomFieldDateValidator");
	    validatorsMappings.put("com.atlassian.jira.workflow.validator.ExtendedCustomFieldDateValidator",
		        "fr.garbelia.myaawf.workflow.validator.ExtendedCustomFieldDateValidator");
	    validatorsMappings.put("com.atlassian.jira.workflow.validator.MathValidator",
		        "fr.garbelia.myaawf.workflow.validator.MathValidator");
    }

    /**
     * Get Plugin Key.
     */
	@Override
	public String getPluginKey() {
		// The key is read from the ProductImpl instance taken at field initialisation, the same
		// source the other upgrade tasks use, so they report one plugin key.
		return this.product.getPluginKey();
	}
}
