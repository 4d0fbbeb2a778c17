// Stand-in for the plug-in manager's (UPM) event: a licence was installed or changed.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;

public class PluginLicenseChangeEvent {

    private final PluginLicense license;

    public PluginLicenseChangeEvent(PluginLicense _license) {
        license = _license;
    }

    public PluginLicense getLicense() {
        return license;
    }
}
