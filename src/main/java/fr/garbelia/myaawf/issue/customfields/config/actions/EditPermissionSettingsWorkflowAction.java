/*
 * Edit action for custom field permission settings whose behaviour is wholly inherited; this class
 * only supplies the parent's two dependencies.
 */
package fr.garbelia.myaawf.issue.customfields.config.actions;

import com.garbelia.commons.jira.customfields.config.actions.AbstractEditPermissionSettingsAction;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;

import fr.garbelia.myaawf.product.ProductAccessor;

@SuppressWarnings("unused")
public class EditPermissionSettingsWorkflowAction extends AbstractEditPermissionSettingsAction {

    /**
     * The application permission manager is taken from the product accessor once, at construction,
     * and handed to the parent.
     */
    public EditPermissionSettingsWorkflowAction(final GenericConfigManager _genericConfigManager, final ProductAccessor _productAccessor) {
        super(_genericConfigManager, _productAccessor.getApplicationPermissionManager());
    }

}
