// Stand-in for the plug-in manager's (UPM) licence manager: no licence is ever installed here.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseManager {

    private final String pluginKey;

    public PluginLicenseManager(String _pluginKey) {
        pluginKey = _pluginKey;
    }

    public Option<PluginLicense> getLicense() {
        return Option.none(PluginLicense.class);
    }

    public String getPluginKey() {
        return pluginKey;
    }
}
