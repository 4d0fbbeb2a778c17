/*
 * Plugin module descriptor for meta attribute value editors. Init runs the framework's base
 * parsing and then a parser that registers a MetaAttributeValueEditor holding this descriptor with
 * the manager. Rendering of the editor's "edit" template is delegated to the same parser, which
 * reuses this descriptor's resources and metadata.
 */
package fr.garbelia.myaawf.metaattributes.descriptor;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeValueEditor;

import org.dom4j.Element;

public class MetaAttributeValueEditorDescriptor extends AbstractModuleDescriptor<MetaAttributeValueEditor> {
    private static final Logger log = Logger.getLogger(MetaAttributeValueEditorDescriptor.class);

    protected MetaAttributeValueEditorDescriptorParser metaAttributeValueEditorDescriptorParser;

    public MetaAttributeValueEditorDescriptor(ModuleFactory _moduleFactory, JiraAuthenticationContext _authenticationContext,
            MetaAttributeManager _metaAttributeManager) {
        super(_moduleFactory);
        metaAttributeValueEditorDescriptorParser = new MetaAttributeValueEditorDescriptorParser(this, _authenticationContext, _metaAttributeManager);
    }

    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException {
        // The parser reads the name, key and descriptions set here, so base init has to run before
        // it.
        super.init(plugin, element);
        metaAttributeValueEditorDescriptorParser.init(plugin, element);
    }

    @Override
    public MetaAttributeValueEditor getModule() {
        return moduleFactory.createModule(moduleClassName, this);
    }

    /**
     * Renders the "edit" velocity resource of this value editor.
     */
    public String getValueEditor() {
        // Yields null when the module declares no "edit" velocity resource and an empty string
        // when rendering fails.
        return metaAttributeValueEditorDescriptorParser.getValueEditor();
    }
}
