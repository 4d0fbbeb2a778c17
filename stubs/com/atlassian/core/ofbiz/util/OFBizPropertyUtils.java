// Stand-in for the host's (Atlassian core) OfBiz property utilities: the property set of an entity, kept in memory.
package com.atlassian.core.ofbiz.util;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

public class OFBizPropertyUtils {

    private static final Map<String, PropertySet> PROPERTY_SETS = new HashMap<String, PropertySet>();

    /** The property set of the entity's name and id, created empty the first time. */
    public static synchronized PropertySet getPropertySet(GenericValue entity) {
        String key = entity.getEntityName() + ":" + entity.getLong("id");
        PropertySet propertySet = PROPERTY_SETS.get(key);
        if (propertySet == null) {
            MemoryPropertySet memory = new MemoryPropertySet();
            memory.init(new HashMap<Object, Object>(), new HashMap<Object, Object>());
            propertySet = memory;
            PROPERTY_SETS.put(key, propertySet);
        }
        return propertySet;
    }
}
