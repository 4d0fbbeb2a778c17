/*
 * Turns a meta attribute module element into a MetaAttributeModule and registers it with the
 * manager when the descriptor is initialised. Name and descriptions come from the already-parsed
 * descriptor. Uniqueness, the value editor key and scopes come from the element itself. Scopes are
 * found by checking each scope the manager knows against the attributes of a child scope element.
 */
package fr.garbelia.myaawf.metaattributes.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;

import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeModule;

import org.dom4j.Element;

public class MetaAttributeModuleDescriptorParser {
    protected MetaAttributeManager metaAttributeManager;
    protected MetaAttributeModuleDescriptor descriptor;

    public MetaAttributeModuleDescriptorParser(MetaAttributeModuleDescriptor _descriptor, MetaAttributeManager _metaAttributeManager) {
        this.metaAttributeManager = _metaAttributeManager;
        this.descriptor = _descriptor;
    }

    public void init(Plugin plugin, Element element) throws PluginParseException {
        MetaAttributeModule metaAttributeModule = new MetaAttributeModule(descriptor.getName());
        metaAttributeModule.setDescription(descriptor.getDescription());
        metaAttributeModule.setDescriptionKey(descriptor.getDescriptionKey());

        // Uniqueness
        if (element.attributeValue("isUnique") != null) {
            // Overrides the default of true only when the attribute is present; any value other
            // than "true" in any case, such as "yes", makes the module non-unique.
            metaAttributeModule.setUnique("true".equalsIgnoreCase(element.attributeValue("isUnique")));
        }
        
        // Associated Value Editor
        metaAttributeModule.setValueEditorKey(element.attributeValue("valueEditorKey"));

        // Scopes
        Element scope = element.element("scope");
        if (scope != null) {
            // Only scopes the manager reports are checked, so unknown attributes on the scope
            // element are ignored; if the manager lists "a" and "b" and the element carries
            // a="true" b="false", only "a" is added.
            for (String scopeAttribute : metaAttributeManager.getAllAvailableScopes()) {
                if (this.isApplicable(scope, scopeAttribute) == true) {
                    metaAttributeModule.getAllApplicableScopes().add(scopeAttribute);
                }
            }
        }

        // Registration happens during descriptor init, so the module is in the manager whether or
        // not getModule is ever called.
        this.metaAttributeManager.addMetaAttributeModule(metaAttributeModule);
    }

    /**
     * checks whether the _scopeAttribute attribute of the _scope element is present and set to true
     * 
     * @param _scope
     * @param _scopeAttribute
     * @return
     */
    private boolean isApplicable(Element _scope, String _scopeAttribute) {
        // An absent attribute counts as false; Boolean.parseBoolean accepts "true" in any case and
        // treats everything else as false.
        return (_scope.attribute(_scopeAttribute) != null) ? Boolean.parseBoolean(_scope.attributeValue(_scopeAttribute)) : false;
    }
}
