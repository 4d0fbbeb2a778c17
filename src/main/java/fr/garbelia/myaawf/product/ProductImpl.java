/*
 * A product that asks for a service refresh when enabled, with a static accessor to the registered
 * product. getInstance looks up ProductAccessor in the OSGi container on first use and caches its
 * product in a static field.
 */
package fr.garbelia.myaawf.product;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.apm.client.product.AbstractProduct;

import org.apache.log4j.Logger;

public class ProductImpl extends AbstractProduct {
	
    private Logger log = Logger.getLogger(ProductImpl.class);

	private static Product instance;
	private final LicenseCheckerImpl licenseChecker;
	
	public ProductImpl(EventPublisher _eventPublisher, LicenseCheckerImpl _licenseChecker) {
		super(_eventPublisher);
		licenseChecker = _licenseChecker;
	}
	
	public static Product getInstance() {
		if (instance == null) {
			ProductAccessor productAccessor = (ProductAccessor) ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);
			// The cached value is whatever product the accessor returns, which need not be a
			// ProductImpl.
			instance = productAccessor.getProduct();
		}
		return instance;
	}

	@Override
	public boolean isRefreshServicesOnEnable() {
		return true;
	}
	
}
