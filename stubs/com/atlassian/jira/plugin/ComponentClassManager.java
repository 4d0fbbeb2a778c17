// Stand-in for the host's (JIRA) manager creating a plug-in's classes with the plug-in's components injected.
package com.atlassian.jira.plugin;

import com.atlassian.plugin.Plugin;

public interface ComponentClassManager {

    <T> T newInstanceFromPlugin(Class<T> clazz, Plugin plugin);
}
