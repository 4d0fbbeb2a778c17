// Stand-in for the host's (JIRA) component registry: the caller (a test, the example host) fills it;
// the plug-in loader adds the plug-in's own components.
package com.atlassian.jira.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentAccessor {

    private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<Class<?>, Object>();

    private ComponentAccessor() {
    }

    /** Registers a component under a type. */
    public static <T> void register(Class<? super T> type, T component) {
        COMPONENTS.put(type, component);
    }

    /** Forgets every component. */
    public static void clear() {
        COMPONENTS.clear();
    }

    /** The component registered under the type, else one registered under a subtype; null when none is. */
    public static <T> T getComponent(Class<T> type) {
        Object component = COMPONENTS.get(type);
        if (component == null) {
            for (Map.Entry<Class<?>, Object> entry : COMPONENTS.entrySet()) {
                if (type.isAssignableFrom(entry.getKey())) {
                    component = entry.getValue();
                    break;
                }
            }
        }
        return type.cast(component);
    }

    public static <T> T getComponentOfType(Class<T> type) {
        return getComponent(type);
    }

    public static <T> T getOSGiComponentInstanceOfType(Class<T> type) {
        return getComponent(type);
    }
}
