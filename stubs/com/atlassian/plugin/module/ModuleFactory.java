// Stand-in for the plug-in framework's ModuleFactory.
package com.atlassian.plugin.module;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleFactory {

    <T> T createModule(String name, ModuleDescriptor<T> moduleDescriptor);
}
