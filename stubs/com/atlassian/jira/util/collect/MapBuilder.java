// Stand-in for the host's (JIRA) map builder.
package com.atlassian.jira.util.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder<K, V> {

    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public static <K, V> MapBuilder<K, V> newBuilder() {
        return new MapBuilder<K, V>();
    }

    public MapBuilder<K, V> add(K key, V value) {
        map.put(key, value);
        return this;
    }

    public HashMap<K, V> toHashMap() {
        return new HashMap<K, V>(map);
    }
}
