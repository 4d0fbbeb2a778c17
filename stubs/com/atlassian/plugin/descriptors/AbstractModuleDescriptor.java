// Stand-in for the plug-in framework's AbstractModuleDescriptor: reads a module element of the descriptor.
package com.atlassian.plugin.descriptors;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T> {

    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private String key;
    private String completeKey;
    private String name;
    private String description;
    private String descriptionKey;
    private final List<ResourceDescriptor> resourceDescriptors = new ArrayList<ResourceDescriptor>();

    public AbstractModuleDescriptor(ModuleFactory moduleFactory) {
        this.moduleFactory = moduleFactory;
    }

    public void init(Plugin plugin, Element element) throws PluginParseException {
        key = element.attributeValue("key");
        if (key == null) {
            throw new PluginParseException("A module has no key: " + element.asXML());
        }
        completeKey = plugin.getKey() + ":" + key;
        name = element.attributeValue("name");
        // This stub only keeps the class name, while the framework's descriptor also resolves the
        // module class during init.
        moduleClassName = element.attributeValue("class");
        Element descriptionElement = element.element("description");
        if (descriptionElement != null) {
            description = descriptionElement.getTextTrim();
            descriptionKey = descriptionElement.attributeValue("key");
        }
        for (Object resource : element.elements("resource")) {
            resourceDescriptors.add(new ResourceDescriptor((Element) resource));
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getCompleteKey() {
        return completeKey;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public List<ResourceDescriptor> getResourceDescriptors() {
        return resourceDescriptors;
    }

    public ResourceDescriptor getResourceDescriptor(String type, String name) {
        for (ResourceDescriptor resource : resourceDescriptors) {
            if (type.equals(resource.getType()) && name.equals(resource.getName())) {
                return resource;
            }
        }
        return null;
    }
}
