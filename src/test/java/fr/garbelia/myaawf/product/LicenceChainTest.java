/*
 * With the plugin loaded and no licence installed, asserts that the product singleton, the licence
 * checker and the ProductAccessor all report invalid. It also checks that the ProductAccessor
 * found through the OSGi lookup is the same object registered as LicensedProductAccessor. A second
 * test feeds licence check, change and removal events for an expired, invalid licence and expects
 * the checker to end up still invalid.
 */
package fr.garbelia.myaawf.product;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

import fr.garbelia.jira.apm.api.accessor.LicensedProductAccessor;
import fr.garbelia.myaawf.PluginTestSupport;

/** The licence chain as it is: with no licence installed, every question is answered "not valid". */
public class LicenceChainTest {

    private LicenseCheckerImpl checker;

    @Before
    public void loadPlugin() {
        PluginTestSupport.registerHostServices();
        PluginTestSupport.loadPlugin();
        // Fetched only after the plugin is loaded, so it is the checker that loading set up.
        checker = ComponentAccessor.getComponent(LicenseCheckerImpl.class);
    }

    @Test
    public void noLicenceInstalledIsNotValidThroughTheProductAndTheChecker() {
        assertFalse(ProductImpl.getInstance().isLicenseValid());
        assertFalse(ProductImpl.getInstance().isLicenseValid(true));
        assertFalse(checker.validateLicense());
        assertFalse(checker.isLicenseSetup());
        ProductAccessor accessor = ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);
        assertFalse(accessor.isLicenseValid());
        // Identity, not equality: one object serves both lookups.
        assertSame(accessor, ComponentAccessor.getComponent(LicensedProductAccessor.class));
    }

    @Test
    public void licenceEventsWithAnInvalidLicenceAreHandled() {
        PluginLicense invalid = mock(PluginLicense.class);
        when(invalid.isValid()).thenReturn(false);
        // The licence reports an EXPIRED error alongside isValid false.
        when(invalid.getError()).thenReturn(Option.some(LicenseError.EXPIRED));
        // Events arrive in the order check, change, removal; none may throw, and the result stays
        // invalid.
        checker.handleEvent(new PluginLicenseCheckEvent(Option.some(invalid)));
        checker.handleEvent(new PluginLicenseChangeEvent(invalid));
        checker.handleEvent(new PluginLicenseRemovedEvent());
        assertFalse(checker.validateLicense());
    }
}
