/*
 * Tracks whether this plugin's license, as held by the plugin license manager, is valid. The
 * constructor reads the plugin key and registers the instance with both the license event registry
 * and a directory component looked up from the OSGi container, so it needs a running plugin
 * environment. Check, change and removal events all go to checkLicense, which only logs the
 * outcome of isValidLicense. The public queries fetch the current license from the manager on
 * every call instead of keeping a copy.
 */
package fr.garbelia.myaawf.product;

import com.atlassian.event.api.EventListener;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class implements the LicenseChecker interface.
 * </p>
 */
public class LicenseCheckerImpl implements LicenseChecker {

    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(
            LicenseChecker.class);
    /**
     * Plugin controller
     */
    private final PluginController pluginController;

    /**
     * Plugin license manager
     */
    private final PluginLicenseManager pluginLicenseManager;
    
    /**
     * Looked up from the OSGi container in the constructor rather than injected; the instance
     * registers itself with it.
     */
    private final LicenseManagerDirectory licenseManagerDirectory;
    /**
     * Plugin key
     */
    private final String pluginKey;
    
    public LicenseCheckerImpl(PluginController _pluginController, PluginLicenseManager _pluginLicenseManager, 
            PluginLicenseEventRegistry _pluginLicenseEventRegistry) {
    	pluginController = _pluginController;
    	pluginLicenseManager = _pluginLicenseManager;
    	// Read once here and reused in every log message.
    	pluginKey = pluginLicenseManager.getPluginKey();
    	licenseManagerDirectory = (LicenseManagerDirectory) ComponentAccessor.getOSGiComponentInstanceOfType(LicenseManagerDirectory.class);
        // This registration is what lets the @EventListener methods below receive license events.
        _pluginLicenseEventRegistry.register(this);
        licenseManagerDirectory.register(this);
    }

    @EventListener
    public void handleEvent(PluginLicenseCheckEvent event) {
        System.out.println("HANDING CHECK EVENT: " + event);
        // The check event already carries an Option, so it is passed through unchanged.
        checkLicense(event.getLicense());
    }

    @EventListener
    public void handleEvent(PluginLicenseChangeEvent event) {
        System.out.println("HANDING CHANGE EVENT: " + event);
        // The change event carries a bare license, which is wrapped in Option.some so that all
        // three events share one checker.
        checkLicense(Option.some(event.getLicense()));
    }

    @EventListener
    public void handleEvent(PluginLicenseRemovedEvent event) {
        System.out.println("HANDING REMOVE EVENT: " + event);
        // A removal is handled as an absent license, which isValidLicense reports as invalid.
        checkLicense(Option.<PluginLicense>none(PluginLicense.class));
    }

    
    /**
     * Verify the valididty of a license, and log that the plugin
     * is being disabled if the license isn't valid
     */
    private final void checkLicense(Option<PluginLicense> maybeLicense) {
    	checkLicense(maybeLicense, true);
    }
    private final void checkLicense(Option<PluginLicense> maybeLicense, boolean _verbose) {
        // The one-argument isValidLicense always logs verbosely, so _verbose controls only the
        // extra disabling message.
        if (!isValidLicense(maybeLicense) && _verbose) {
            log.info("Disabling plugin '" + pluginKey + "'");
        }
    }

    /**
     * Verify that a license is valid. Log a reason why it isn't.
     * @return true if the license is valid, false otherwise.
     */
    private final boolean isValidLicense(Option<PluginLicense> maybeLicense) {
    	return isValidLicense(maybeLicense, true);
    }
    
    private final boolean isValidLicense(Option<PluginLicense> maybeLicense, boolean _verbose) {
        // An Option iterates over zero or one element, and the body returns in both branches, so
        // the code after the loop runs only when no license is present.
        for (PluginLicense lic : maybeLicense) {
            if (!lic.isValid()) {
            	if (_verbose) {
	                // getError may be empty; getOrElse(null) then puts the text "null" in the
	                // message.
	                log.info("Invalid license for plugin \"" + pluginKey
	                        + "\" (" + lic.getError().getOrElse((LicenseError) null) + ")");
            	}
                return false;
            } else {
            	if (_verbose) {
            		log.info("Validated license for plugin '" + pluginKey + "'");
            	}
                return true;
            }
        }
        if (_verbose) {
        	log.info("No license available for plugin '" + pluginKey + "'");
        }
        return false;
    }

    /**
     * Validates the license
     */
    @Override
	public boolean validateLicense() {
    	return validateLicense(true);
    }
    /**
     * Validates the license
     */
    @Override
	public boolean validateLicense(boolean _verbose) {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        // checkLicense logs its validity message whatever _verbose is. The second evaluation logs
        // only when _verbose is true, and it supplies the return value.
        checkLicense(license,_verbose);
        return isValidLicense(license, _verbose);
    }

    @Override
	public boolean isLicenseSetup() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        // True for any stored license, whether it is valid or not.
        return license.isDefined();
    }
    
    public String getPluginKey() {
    	return pluginKey;
    }

    public PluginLicense  getPluginLicense() {
        final Option<PluginLicense> mayBeLicense = pluginLicenseManager.getLicense();
        // Precondition: a license must be installed, because get is called on the Option without
        // checking it.
        final PluginLicense pluginLicense = mayBeLicense.get();
        return pluginLicense;
    }
    
    public final boolean isValidEvaluationLicense() {
        boolean isValidEvaluationLicense = false;
        final Option<PluginLicense> license = pluginLicenseManager.getLicense();
        if (license.isDefined()) {
            final PluginLicense pluginLicense = license.get();
            if (pluginLicense.isValid()) {
                // An invalid evaluation license gives false, because validity is tested before the
                // evaluation flag is read.
                isValidEvaluationLicense = pluginLicense.isEvaluation();
            }
        }
        return isValidEvaluationLicense;
    }

    @Override
	public String getLicenseDetails() {
    	String licenseDetails;
        final Option<PluginLicense> license = pluginLicenseManager.getLicense();
        if (license.isDefined()) {
            licenseDetails = license.get().getDescription();
        } else {
            // With no license installed, the plugin key is returned instead of a description.
            licenseDetails = pluginLicenseManager.getPluginKey();
        }
        return licenseDetails;
    }

    
}
