// Stand-in for the host's event framework: the publisher that plug-ins receive.
package com.atlassian.event.api;

public interface EventPublisher {

    void publish(Object event);
}
