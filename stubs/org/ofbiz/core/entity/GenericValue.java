// Stand-in for OfBiz's GenericValue: an entity's fields by name.
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Map;

public class GenericValue {

    private final Map<String, Object> fields = new HashMap<String, Object>();

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    public String getString(String name) {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }
}
