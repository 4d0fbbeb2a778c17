// Stand-in for the maker's library component proxy: creates a class by constructor injection through the plug-in loader.
package com.garbelia.commons.component;

import java.util.List;

import com.atlassian.plugin.loaders.PluginDescriptorLoader;

public class ComponentManagerProxy {

    /** A new instance of the class, its constructor filled from the host registry (the callers give no extra arguments). */
    public static <T> T loadComponent(Class<T> type, List extraArguments) {
        return PluginDescriptorLoader.create(type);
    }
}
