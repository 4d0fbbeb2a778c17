/*
 * Replaces each Jira service registered under the class name
 * com.atlassian.jira.service.AutoTransitionService with a new service running the plugin's
 * AutoTransitionService. doUpgrade calls updateAutoTransitionService, which walks all service
 * configs. For each match it loads the ServiceConfig row through getServiceConfig and reads the
 * row's property set. It then recreates the service under the same name with the same parameters
 * and schedule before deleting the original. Services of any other class are left untouched.
 */
package fr.garbelia.myaawf.upgrade;

import com.atlassian.core.ofbiz.util.OFBizPropertyUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.scheduler.cron.ConversionResult;
import com.atlassian.jira.scheduler.cron.SimpleToCronTriggerConverter;
import com.atlassian.jira.service.JiraServiceContainer;
import com.atlassian.jira.service.ServiceConfigStore;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.autotransition.service.AutoTransitionService;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

/**
 * Upgrade Task 002 for MyAaWF.
 * <p>Upgrade the Auto Transition Services.</p>
 */
public class UpgradeTask_002 implements  PluginUpgradeTask
{

    // -------------------------------------------------------------------------
    // Class static members
    // -------------------------------------------------------------------------

	/**
	 * Logger of class
	 */
	private Logger log = Logger.getLogger( UpgradeTask_002.class );
	
    /** OfBiz table where ServiceConfig information is stored.*/
    public static final String ENTITY_SERVICE_CONFIG = "ServiceConfig";

    // -------------------------------------------------------------------------
    // Member attributes
    // -------------------------------------------------------------------------

    /**
     * Jira Service Manager.
     */
    private final ServiceManager serviceManager;
    
    /**
     * Infos about the product/plugin.
     */
    private Product product;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * Constructor UpgradeTask.
     * @param serviceManager          Jira Service Manager
     */
    public UpgradeTask_002( final ServiceManager serviceManager )
    {
        this.serviceManager = serviceManager;
        this.product = ProductImpl.getInstance();
    }

    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------

    /** Implements method of PluginUpgradeTask */
    public int getBuildNumber()
    {
        // Build number 2 runs this service migration after the workflow mappings of task 1 and
        // before those of tasks 3 and 4.
        return 2;
    }

    /** Implements method of PluginUpgradeTask */
    @Override
    public String getShortDescription()
    {
        return "Upgrade Auto Transition Services";
    }

    /**
     * Perform the upgrade task.
     */
    public Collection<Message> doUpgrade() throws Exception
    {
        // Any failure propagates as an exception from here. On success null is returned, so no
        // messages are reported.
        updateAutoTransitionService();
        return null;
    }

    /**
     * Get Plugin Key.
     */
	@Override
	public String getPluginKey() {
		return this.product.getPluginKey();
	}

	private static OfBizDelegator getOfBizDelegator() {
		// Fetched from the component container on each call, unlike serviceManager, which is
		// passed to the constructor.
		return ComponentAccessor
				.getComponent(OfBizDelegator.class);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	protected void updateAutoTransitionService() throws Exception {
		ServiceConfigStore serviceConfigStore = ComponentAccessor
				.getComponent(ServiceConfigStore.class);
		try {
			// Each matching service is fully migrated, including the refresh, before the next
			// config is examined.
			Iterator itServices = serviceConfigStore.getAllServiceConfigs()
					.iterator();
			while (itServices.hasNext()) {
				JiraServiceContainer serviceContainer = (JiraServiceContainer) itServices
						.next();
				String serviceClassName = serviceContainer
						.getServiceClass();

				// This is an exact, case-sensitive match on the stored class name. The plugin's
				// own AutoTransitionService lives in fr.garbelia.myaawf.autotransition.service, so
				// services already recreated by this task do not match.
				if (!serviceClassName
						.equals("com.atlassian.jira.service.AutoTransitionService")) {
					continue;
				}
				GenericValue gvSC = this.getServiceConfig(serviceContainer
						.getId());

				PropertySet ps = OFBizPropertyUtils
						.getPropertySet(gvSC);

				// Parameters are rebuilt as key → one-element array, the form editService takes.
				// For example, a property foo with value bar becomes foo → {bar}.
				Map serviceParams = new HashMap<String, String[]>();
				Iterator itKeys = ps.getKeys().iterator();
				while (itKeys.hasNext()) {
					String key = (String) itKeys.next();
					serviceParams.put(key, new String[] { ps.getString(key) });
				}

				// A stored cron expression is reused as is. Only when it is null is the row's time
				// interval converted into a cron string anchored at the current date.
				String cronExpression = gvSC.getString("cronExpression");
				if (cronExpression == null) {
					Long delay = Long.valueOf(gvSC.getLong("time").longValue());
					ConversionResult result = new SimpleToCronTriggerConverter()
							.convertToCronString(new Date(),
									delay.longValue());
					cronExpression = result.cronString;
				}

				// This addService call passes no parameters, so the copied parameters are applied
				// by editService on the new service's id right after.
				JiraServiceContainer newServiceContainer = this.serviceManager
						.addService(gvSC.getString("name"),
								AutoTransitionService.class
										.getName(), cronExpression);
				this.serviceManager.editService(newServiceContainer.getId(),
						cronExpression, serviceParams);

				// The original is removed only after its replacement exists, so a failure while
				// adding or editing leaves the old service in place. refreshAll then reloads the
				// services.
				this.serviceManager.removeService(serviceContainer.getId());
				this.serviceManager.refreshAll();
			}
		} catch (IllegalArgumentException e) {
			// Both handlers log and rethrow the same exception, so the error reaches doUpgrade's
			// caller unchanged.
			this.log.error("updateAutoTransitionService migration failed", e);
			throw e;
		} catch (Exception e) {
			this.log.error("updateAutoTransitionService migration failed", e);
			throw e;
		}
	}

	private GenericValue getServiceConfig(Long _serviceConfigId) {
		GenericValue gv = null;
		try {
			// Queries ServiceConfig with the id as the only field, and the first row of the result
			// is used.
			List serviceConfigs = getOfBizDelegator().findByAnd(
					ENTITY_SERVICE_CONFIG,
					UtilMisc.toMap("id", _serviceConfigId));

			// An empty result throws into the catch below, which prints the stack trace, so the
			// caller receives null rather than an exception.
			if (serviceConfigs.size() == 0) {
				throw new GenericEntityException("Could not find worklog with id " + _serviceConfigId);
			}
			gv = (GenericValue) serviceConfigs.get(0);
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		return gv;
	}
}
