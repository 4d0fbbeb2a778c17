// Stand-in for the plug-in framework's PluginAccessor.
package com.atlassian.plugin;

public interface PluginAccessor {

    Plugin getPlugin(String key);
}
