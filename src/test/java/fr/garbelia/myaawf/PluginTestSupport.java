package fr.garbelia.myaawf;

import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.permission.ApplicationPermissionManager;
import fr.garbelia.myaawf.product.ProductAccessor;
import fr.garbelia.myaawf.product.ProductImpl;

/**
 * Test-only: fills the host registry, loads the plug-in through the loader and, for tests that begin
 * behind the licence check, registers a product accessor whose product reports a valid licence.
 */
public final class PluginTestSupport {

    public static final String PLUGIN_KEY = "fr.garbelia.myaawf";

    private PluginTestSupport() {
    }

    /** A fresh host registry with the licence services, as the host has them: no licence installed. */
    public static void registerHostServices() {
        ComponentAccessor.clear();
        resetProductInstance();
        ComponentAccessor.register(EventPublisher.class, mock(EventPublisher.class));
        ComponentAccessor.register(PluginController.class, mock(PluginController.class));
        ComponentAccessor.register(PluginLicenseManager.class, new PluginLicenseManager(PLUGIN_KEY));
        ComponentAccessor.register(PluginLicenseEventRegistry.class, new PluginLicenseEventRegistry());
        ComponentAccessor.register(LicenseManagerDirectory.class, new LicenseManagerDirectory());
        ComponentAccessor.register(ApplicationPermissionManager.class, mock(ApplicationPermissionManager.class));
        ComponentAccessor.register(com.garbelia.commons.ProductAccessor.class, mock(com.garbelia.commons.ProductAccessor.class));
        ComponentAccessor.register(com.garbelia.jira.plugin.settings.ProductAccessor.class, mock(com.garbelia.jira.plugin.settings.ProductAccessor.class));
        ComponentAccessor.register(fr.garbelia.myaa.product.ProductAccessor.class, mock(fr.garbelia.myaa.product.ProductAccessor.class));
        ComponentAccessor.register(com.garbelia.jpidxforced.ProductAccessor.class, mock(com.garbelia.jpidxforced.ProductAccessor.class));
    }

    /** Loads the plug-in over the host services registered so far (call registerHostServices first). */
    public static PluginDescriptorLoader loadPlugin() {
        return PluginDescriptorLoader.load();
    }

    /** Loads the plug-in, then puts a product accessor whose product has a valid licence in front of it. */
    public static PluginDescriptorLoader loadLicensedPlugin() {
        PluginDescriptorLoader loader = loadPlugin();
        Product product = mock(Product.class);
        when(product.isLicenseValid()).thenReturn(true);
        when(product.isLicenseValid(anyBoolean())).thenReturn(true);
        when(product.getPluginKey()).thenReturn(PLUGIN_KEY);
        ProductAccessor accessor = mock(ProductAccessor.class);
        when(accessor.getProduct()).thenReturn(product);
        when(accessor.isLicenseValid()).thenReturn(true);
        when(accessor.isLicenseValid(anyBoolean())).thenReturn(true);
        ComponentAccessor.register(ProductAccessor.class, accessor);
        resetProductInstance();
        return loader;
    }

    /** ProductImpl keeps the product it found first; each test starts without one. */
    private static void resetProductInstance() {
        try {
            Field instance = ProductImpl.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
