// Stand-in for the maker's licence client: base of a product accessor, which keeps its default product.
package fr.garbelia.jira.apm.api.accessor;

import com.atlassian.event.api.EventPublisher;

import fr.garbelia.jira.apm.api.product.Product;

public abstract class AbstractProductAccessor implements LicensedProductAccessor {

    protected final EventPublisher eventPublisher;

    private Product product;

    protected AbstractProductAccessor(EventPublisher _eventPublisher) {
        eventPublisher = _eventPublisher;
    }

    public synchronized Product getProduct() {
        if (product == null) {
            product = getDefaultProduct();
        }
        return product;
    }

    protected abstract Product getDefaultProduct();
}
