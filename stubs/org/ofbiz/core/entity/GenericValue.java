// Stand-in for OfBiz's entity value: the fields of a stored entity by name.
package org.ofbiz.core.entity;

import java.util.HashMap;
import java.util.Map;

public class GenericValue {

    private final Map<String, Object> fields = new HashMap<String, Object>();

    public Object get(String _name) {
        return fields.get(_name);
    }

    public String getString(String _name) {
        Object value = get(_name);
        return value == null ? null : value.toString();
    }

    public void set(String _name, Object _value) {
        fields.put(_name, _value);
    }
}
