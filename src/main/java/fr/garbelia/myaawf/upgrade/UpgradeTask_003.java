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
 * Third upgrade task for MyAaWF.
 * <p>Add projectCondition.</p>
 */
public class UpgradeTask_003 extends AbstractWorkflowUpgradeTask implements PluginUpgradeTask {

    // -------------------------------------------------------------------------
    // Class static members
    // -------------------------------------------------------------------------

	/**
	 * Class name Fully Qualified (FQCN).
	 */
	private static final String FQCN = UpgradeTask_003.class.getName();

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
    public UpgradeTask_003(final WorkflowManager workflowManager, final PluginAccessor pluginAccessor)
    {
        super(workflowManager, pluginAccessor);
    }

    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------

    /** Implements method of PluginUpgradeTask */
    public int getBuildNumber()
    {
    	// Build number 3 must stay above 2 and below 4 so SAL runs this task between them, and
    	// only once per install.
        return 3;
    }

    /** Implements method of PluginUpgradeTask */
    @Override
    public String getShortDescription()
    {
        return "Upgrade Workflows descriptors for Minyaa Workflows (ALKMW-12)";
    }

    /**
     * Init.
     */
    @Override
    protected void init(){
	    // Conditions
	    Map<String, String> conditionsMappings = super.getConditionsMappings();
        // Only the ProjectCondition mapping is added; it targets the same myaawf condition package
        // as the other tasks.
        conditionsMappings.put("com.minyaa.workflow.condition.ProjectCondition",
		        "fr.garbelia.myaawf.workflow.condition.ProjectCondition");
	    
	    // Functions
	    super.getFunctionsMappings();
	    
	    // Validators
	    super.getValidatorsMappings();
    }

    /**
     * Get Plugin Key.
     */
	@Override
	public String getPluginKey() {
		// The plugin key comes from the same product singleton as the other tasks, so all of them
		// share one stored build number.
		return this.product.getPluginKey();
	}
}
