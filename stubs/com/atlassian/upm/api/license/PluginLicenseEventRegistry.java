// Stand-in for the plug-in manager's (UPM) registry of licence-event listeners.
package com.atlassian.upm.api.license;

public class PluginLicenseEventRegistry {

    public void register(Object listener) {
    }
}
