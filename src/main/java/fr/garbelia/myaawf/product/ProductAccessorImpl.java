/*
 * Gathers the license checker and the accessors of related components into one product accessor
 * and decides whether the license is valid. A license that the local checker accepts is enough.
 * Otherwise the answer comes from the product that the superclass provides through getProduct. The
 * default product handed to the superclass asks for its services and listeners to be refreshed
 * when it is enabled.
 */
package fr.garbelia.myaawf.product;

import com.atlassian.event.api.EventPublisher;

import fr.garbelia.jira.apm.api.accessor.AbstractProductAccessor;
import fr.garbelia.jira.apm.api.accessor.LicensedProductAccessor;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.product.DefaultProduct;
import fr.garbelia.jira.permission.ApplicationPermissionManager;

public class ProductAccessorImpl extends AbstractProductAccessor
		implements ProductAccessor, LicensedProductAccessor {

    private LicenseCheckerImpl licenseChecker;
    private final com.garbelia.commons.ProductAccessor garbeliaCommonsProduct;
    private final com.garbelia.jira.plugin.settings.ProductAccessor garbeliaSettingsManagementProduct;
    private final fr.garbelia.myaa.product.ProductAccessor minyaaCoreProduct;
    private com.garbelia.jpidxforced.ProductAccessor indexforcedProduct;
    private final ApplicationPermissionManager applicationPermissionManager;

	public ProductAccessorImpl (
			EventPublisher _eventPublisher,
			LicenseCheckerImpl _licenseChecker,
			com.garbelia.jira.plugin.settings.ProductAccessor _garbeliaSettingsManagementProduct,
			com.garbelia.commons.ProductAccessor _garbeliaCommonsProduct,
			fr.garbelia.myaa.product.ProductAccessor _minyaaCoreProduct,
			com.garbelia.jpidxforced.ProductAccessor _indexforcedProduct,
			ApplicationPermissionManager _applicationPermissionManager
			) {
		super(_eventPublisher);
		licenseChecker = _licenseChecker;
		garbeliaSettingsManagementProduct = _garbeliaSettingsManagementProduct;
		garbeliaCommonsProduct = _garbeliaCommonsProduct;
		minyaaCoreProduct = _minyaaCoreProduct;
		indexforcedProduct = _indexforcedProduct;
		applicationPermissionManager = _applicationPermissionManager;
	}

	@Override
	public boolean isLicenseValid() {
		return isLicenseValid(false);
	}
	
	@Override
	public boolean isLicenseValid(boolean _verbose) {
		// The local check is always called with false; only the fallback receives the caller's
		// _verbose flag.
		boolean isValid = licenseChecker.validateLicense(false);
		if (!isValid) {
			// Reached only when the checker rejects the license or finds none; for example, with
			// no license installed validateLicense returns false and the product's own check
			// decides.
			isValid = getProduct().isLicenseValid(_verbose);
		} 
		return isValid;
	}

	@Override
	protected Product getDefaultProduct() {
		// ProductAccessorImpl.this.getClass() gives the runtime class of the enclosing accessor,
		// not that of the anonymous subclass.
		Product defaultProduct = new DefaultProduct(eventPublisher, ProductAccessorImpl.this.getClass()) {

			// Both overrides return true, so enabling this product refreshes its services and
			// listeners.
			@Override
			public boolean isRefreshServicesOnEnable() {
				return true;
			}

			@Override
			public boolean isRefreshListenersOnEnable() {
				return true;
			}
		};
		return defaultProduct;
	}

	@Override
	public ApplicationPermissionManager getApplicationPermissionManager() {
		return applicationPermissionManager;
	}
	
}
