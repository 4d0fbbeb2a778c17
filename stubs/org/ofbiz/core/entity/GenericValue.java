// Stand-in for OfBiz's entity value: an entity name and its fields.
package org.ofbiz.core.entity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields live in a copied map without an entity model, so any name is accepted, unlike OfBiz,
 * which rejects non-field names with IllegalArgumentException.
 */
public class GenericValue {

    private final String entityName;
    private final Map<String, Object> fields;

    public GenericValue(String _entityName, Map<String, ?> _fields) {
        entityName = _entityName;
        fields = new HashMap<String, Object>(_fields);
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public String getString(String name) {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = fields.get(name);
        return value == null ? null : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString());
    }

    public Integer getInteger(String name) {
        Object value = fields.get(name);
        return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString());
    }

    public Timestamp getTimestamp(String name) {
        return (Timestamp) fields.get(name);
    }

    public void set(String name, Object value) {
        fields.put(name, value);
    }
}
