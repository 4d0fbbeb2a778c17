// Stand-in for the plug-in framework's Plugin.
package com.atlassian.plugin;

public interface Plugin {

    String getKey();
}
