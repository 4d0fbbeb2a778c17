/*
 * Builds a MetaAttributeValueEditor from the descriptor's metadata and registers it with the
 * manager at init. It also renders the descriptor's velocity resources: getValueEditor calls
 * getHtml, which finds the resource, builds parameters via createVelocityParams and
 * getDefaultVelocityParams, and renders either a template file or inline content. Rendering
 * resolves the velocity manager, application encoding and request base URL through
 * ComponentAccessor on each call, so it only works once JIRA components are available.
 */
package fr.garbelia.myaawf.metaattributes.descriptor;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.workflow.JiraWorkflowPluginConstants;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.velocity.VelocityManager;
import com.opensymphony.util.TextUtils;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeValueEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

public class MetaAttributeValueEditorDescriptorParser {

    public static final String RESOURCE_NAME_EDIT = "edit";
    private static final Logger log = Logger.getLogger(MetaAttributeValueEditorDescriptorParser.class);

    protected MetaAttributeManager metaAttributeManager;
    private final JiraAuthenticationContext authenticationContext;
    protected MetaAttributeValueEditorDescriptor descriptor;

    public MetaAttributeValueEditorDescriptorParser(MetaAttributeValueEditorDescriptor _descriptor, JiraAuthenticationContext authenticationContext,
            MetaAttributeManager _metaAttributeManager) {
        this.descriptor = _descriptor;
        this.authenticationContext = authenticationContext;
        this.metaAttributeManager = _metaAttributeManager;
    }

    public void init(Plugin plugin, Element element) throws PluginParseException {
        // The editor keeps a reference to the descriptor as well as copies of its name, key and
        // descriptions.
        MetaAttributeValueEditor metaAttributeValueEditor = new MetaAttributeValueEditor(descriptor);
        metaAttributeValueEditor.setName(descriptor.getName());
        metaAttributeValueEditor.setKey(descriptor.getKey());
        metaAttributeValueEditor.setDescription(descriptor.getDescription());
        metaAttributeValueEditor.setDescriptionKey(descriptor.getDescriptionKey());

        for (Iterator iterator = descriptor.getResourceDescriptors().iterator(); iterator.hasNext();) {
            ResourceDescriptor resourceDescriptor = (ResourceDescriptor) iterator.next();
            if (RESOURCE_NAME_EDIT.equals(resourceDescriptor.getName())) {
            }
        }

        // Registration happens here, at descriptor init, not when the module is created.
        this.metaAttributeManager.addMetaAttributeValueEditor(metaAttributeValueEditor);
    }

    /**
     * Renders the "edit" velocity resource of this value editor.
     */
    public String getValueEditor() {
        // Starts from an empty map, so the template only sees the default JIRA params, the i18n
        // helper and the descriptor.
        return getHtml(RESOURCE_NAME_EDIT, new HashMap<String, Object>());
    }

    protected String getHtml(String resourceName, Map<String, ?> startingParams) {
        // Looks the resource up by velocity type and name; a module without such a resource makes
        // this return null rather than an empty string.
        ResourceDescriptor resource = descriptor.getResourceDescriptor(JiraWorkflowPluginConstants.RESOURCE_TYPE_VELOCITY, resourceName);
        if (resource == null)
            return null;

        try {
            final VelocityManager velocityManager = ComponentAccessor.getVelocityManager();
            // The cast is unchecked; callers pass maps whose values are objects.
            final Map<String, Object> velocityParams = createVelocityParams((Map<String, Object>) startingParams);

            // A resource with a location is rendered as a template file using the application's
            // encoding and an empty base URL; otherwise its inline content is rendered against the
            // request base URL.
            if (TextUtils.stringSet(resource.getLocation()))
                return velocityManager.getEncodedBody(resource.getLocation(), "", ComponentAccessor.getApplicationProperties().getEncoding(), velocityParams);
            else
                return velocityManager.getEncodedBodyForContent(resource.getContent(), getBaseUrl(), velocityParams);
        } catch (Throwable e) {
            // Any Throwable, including lookup failures above, is logged and turned into an empty
            // string, so callers can tell a missing resource (null) from a failed render ("").
            log.error("Error while rendering velocity template for '" + resourceName + "'.", e);
            return "";
        }
    }

    protected Map<String, Object> createVelocityParams(Map<String, Object> startingParams) {

        // JIRA's default velocity params are built on top of the starting params.
        final Map<String, Object> params = getDefaultVelocityParams(startingParams, authenticationContext);

        // add in any object required for rendering
        final Map<String, Object> result = new HashMap<String, Object>();

        // Velocity: i18n helper, unless already provided by the default params
        if (!params.containsKey("i18n"))
            result.put("i18n", getI18nBean());

        // add descriptor
        result.put("descriptor", descriptor);
        // Copied last, so a "descriptor" key in the default params would replace the descriptor
        // put above.
        result.putAll(params);

        return result;
    }

    private String getBaseUrl() {
        // Taken from the current request context, so the result depends on the request being
        // served.
        return getVelocityRequestContextFactory().getJiraVelocityRequestContext().getBaseUrl();
    }

    private VelocityRequestContextFactory getVelocityRequestContextFactory() {
        // Resolved on every call instead of being cached.
        return ComponentAccessor.getComponentOfType(VelocityRequestContextFactory.class);
    }

    protected I18nHelper getI18nBean() {
        return authenticationContext.getI18nHelper();
    }

    /**
     * Public and non-final, so subclasses can change the default params that every render starts
     * from.
     */
    public Map<String, Object> getDefaultVelocityParams(Map<String, Object> startingParams, JiraAuthenticationContext authenticationContext) {
        return JiraVelocityUtils.getDefaultVelocityParams(startingParams, authenticationContext);
    }

}
