/*
 * Adds access to the product's application permission manager to the licensed product accessor
 * contract.
 */
package fr.garbelia.myaawf.product;

import fr.garbelia.jira.apm.api.accessor.LicensedProductAccessor;
import fr.garbelia.jira.permission.ApplicationPermissionManager;

public interface ProductAccessor extends LicensedProductAccessor {
	/**
	 * Get product permission Manager
	 */
	public ApplicationPermissionManager getApplicationPermissionManager(); 
}
