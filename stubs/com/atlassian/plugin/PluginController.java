// Stand-in for the plug-in framework's controller (enables and disables plug-ins).
package com.atlassian.plugin;

public interface PluginController {
}
