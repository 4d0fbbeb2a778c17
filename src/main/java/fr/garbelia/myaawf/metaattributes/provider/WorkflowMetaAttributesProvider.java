/*
 * Derives meta attributes from custom fields whose type is UsersOnCurrentStepCFType or a subclass.
 * On refresh, each relevant configuration of such a field yields one module, named after the step
 * property key of that configuration. Each module applies to all step scopes and uses the
 * user-by-step value editor, whose key is prefixed with the plugin key. The constructor registers
 * the provider with the manager, and refresh adds modules to that same manager.
 */
package fr.garbelia.myaawf.metaattributes.provider;

import com.garbelia.commons.jira.customfields.config.helper.ConfigItemHelper;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.myaawf.issue.customfields.impl.UsersOnCurrentStepCFType;
import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeModule;
import fr.garbelia.myaawf.product.ProductImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowMetaAttributesProvider implements MetaAttributesProvider {
    private CustomFieldManager customFieldManager;
    private MetaAttributeManager metaAttributeManager;
    /**
     * Resolved lazily through getConfigItemHelper; do not read this field directly.
     */
    private ConfigItemHelper configItemHelper;
    private Product product;
    private String metaEditorPrefix;

    public WorkflowMetaAttributesProvider(MetaAttributeManager metaAttributeManager, CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
        this.metaAttributeManager = metaAttributeManager;
        this.product = ProductImpl.getInstance();
        // With a plugin key "k", the prefix is "k:" and each module's editor key is "k:" followed
        // by the user-by-step key constant.
        this.metaEditorPrefix = product.getPluginKey() + ":";
        // Hands this instance to the manager as a provider while it is still being constructed.
        this.metaAttributeManager.addMetaAttributesProvider(this);
    }

    private ConfigItemHelper getConfigItemHelper() {
        if (configItemHelper == null) {
            // Looked up from OSGi on first use and cached; a null result is looked up again on the
            // next call.
            configItemHelper = ComponentAccessor.getOSGiComponentInstanceOfType(ConfigItemHelper.class);
        }
        return configItemHelper;
    }

    @Override
    public void refresh() {

        Collection<CustomField> customfields = getCustomFieldByCustomfieldType(UsersOnCurrentStepCFType.class);
        for (CustomField customField : customfields) {
            // The cast holds because the filter keeps only fields whose type is this class or a
            // subclass.
            UsersOnCurrentStepCFType cft = (UsersOnCurrentStepCFType) customField.getCustomFieldType();
            List<FieldConfig> relevantConfigs = getConfigItemHelper().getRelevantConfigs(customField);
            for (FieldConfig fieldConfig : relevantConfigs) {
                String stepPropertyKey = cft.getStepPropertyKey(fieldConfig);
                // One module per relevant config, so two configs with the same step property key
                // produce two modules with the same name.
                MetaAttributeModule metaAttributeModule = new MetaAttributeModule(stepPropertyKey);
                // Every module gets the same fixed description text and no description key.
                metaAttributeModule.appendDescription("Define Set of Users depending on Roles or Groups")
                        .appendScopes(this.metaAttributeManager.getAllAvailableStepScopes());
                metaAttributeModule.appendValueEditorKey(metaEditorPrefix + MetaAttributeManager.META_VALUE_EDITOR_USERBYSTEP_KEY);
                this.metaAttributeManager.addMetaAttributeModule(metaAttributeModule);
            }
        }
    }

    private Collection<CustomField> getCustomFieldByCustomfieldType(Class<?> cftClass) {
        Collection<CustomField> customfields = new ArrayList<CustomField>();
        // Every custom field in the instance is scanned on each refresh.
        for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
            CustomFieldType customFieldType = customField.getCustomFieldType();
            // isAssignableFrom also matches subclasses of the requested type, not only the exact
            // class.
            if ( cftClass.isAssignableFrom(customFieldType.getClass()) ) {
                customfields.add(customField);
            }
        }
        return customfields;
    }
}
