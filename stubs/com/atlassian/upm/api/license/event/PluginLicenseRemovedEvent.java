// Stand-in for the plug-in manager's (UPM) event: the licence was removed.
package com.atlassian.upm.api.license.event;

public class PluginLicenseRemovedEvent {
}
