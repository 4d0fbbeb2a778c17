/*
 * Plugin module descriptor for meta attribute modules. It parses the module element with the
 * plugin framework's base parsing, then passes it to a parser that builds a MetaAttributeModule
 * and registers it with the manager. getModule creates the module class through the module
 * factory.
 */
package fr.garbelia.myaawf.metaattributes.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeModule;

import org.dom4j.Element;

public class MetaAttributeModuleDescriptor extends AbstractModuleDescriptor<MetaAttributeModule> {
    protected MetaAttributeModuleDescriptorParser metaAttributeModuleDescriptorParser;
    
    public MetaAttributeModuleDescriptor(ModuleFactory moduleFactory, MetaAttributeManager _metaAttributeManager) {
        super(moduleFactory);
        metaAttributeModuleDescriptorParser = new MetaAttributeModuleDescriptorParser(this, _metaAttributeManager);
    }

    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException {
        // Must run first, because the parser reads the name, description and description key that
        // base parsing fills in.
        super.init(plugin, element);
        metaAttributeModuleDescriptorParser.init(plugin, element);
    }
    
    @Override
    public MetaAttributeModule getModule() {
        return moduleFactory.createModule(moduleClassName, this);
    }
}
