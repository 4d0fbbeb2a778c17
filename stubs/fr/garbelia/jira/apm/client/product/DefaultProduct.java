// Stand-in for the maker's licence client: the product of the plug-in that ships the given class.
package fr.garbelia.jira.apm.client.product;

import com.atlassian.event.api.EventPublisher;

public class DefaultProduct extends AbstractProduct {

    public DefaultProduct(EventPublisher _eventPublisher, Class<?> _ownerClass) {
        super(_eventPublisher, _ownerClass);
    }
}
