// Stand-in for the maker's licence client: a product asking the checker registered for its plug-in key; no checker, no licence.
package fr.garbelia.jira.apm.client.product;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

import fr.garbelia.jira.apm.api.checker.LicenseChecker;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;

public abstract class AbstractProduct implements Product {

    private static final Pattern PLUGIN_KEY = Pattern.compile("<atlassian-plugin[^>]*\\skey=\"([^\"]+)\"");

    private final String pluginKey;

    protected AbstractProduct(EventPublisher _eventPublisher) {
        this(_eventPublisher, null);
    }

    protected AbstractProduct(EventPublisher _eventPublisher, Class<?> _ownerClass) {
        pluginKey = readPluginKey(_ownerClass != null ? _ownerClass : getClass());
    }

    /** The key of the plug-in that ships the class: its descriptor's key. */
    private static String readPluginKey(Class<?> ownerClass) {
        URL descriptor = ownerClass.getClassLoader().getResource("atlassian-plugin.xml");
        if (descriptor == null) {
            return null;
        }
        try (InputStream in = descriptor.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            Matcher m = PLUGIN_KEY.matcher(scanner.useDelimiter("\\A").next());
            return m.find() ? m.group(1) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public boolean isLicenseValid() {
        return isLicenseValid(false);
    }

    public boolean isLicenseValid(boolean verbose) {
        LicenseManagerDirectory directory = ComponentAccessor.getOSGiComponentInstanceOfType(LicenseManagerDirectory.class);
        LicenseChecker checker = directory == null ? null : directory.getLicenseChecker(pluginKey);
        return checker != null && checker.validateLicense(verbose);
    }

    public boolean isRefreshServicesOnEnable() {
        return false;
    }

    public boolean isRefreshListenersOnEnable() {
        return false;
    }
}
