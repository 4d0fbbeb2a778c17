// Stand-in for the plug-in manager's (UPM) registry of licence-event listeners.
package com.atlassian.upm.api.license;

import java.util.ArrayList;
import java.util.List;

public class PluginLicenseEventRegistry {

    private final List<Object> listeners = new ArrayList<Object>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public List<Object> getListeners() {
        return listeners;
    }
}
