// Stand-in for the plug-in framework's ModuleDescriptor.
package com.atlassian.plugin;

public interface ModuleDescriptor<T> {

    String getKey();

    String getCompleteKey();

    T getModule();
}
