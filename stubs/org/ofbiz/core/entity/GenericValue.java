// Stand-in for OfBiz's entity value: a named map of fields.
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Map;

public class GenericValue {

    private final String entityName;
    private final Map<String, Object> fields;

    public GenericValue(String _entityName, Map<String, Object> _fields) {
        entityName = _entityName;
        fields = new HashMap<String, Object>(_fields);
    }

    public String getString(String name) {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = fields.get(name);
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }
}
