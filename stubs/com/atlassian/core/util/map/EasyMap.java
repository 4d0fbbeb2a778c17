// Stand-in for the host's (Atlassian core) map builder.
package com.atlassian.core.util.map;

import java.util.HashMap;
import java.util.Map;

public class EasyMap {

    /** A new modifiable map of the given key, value pairs. */
    public static Map build(Object... _keysAndValues) {
        Map map = new HashMap();
        for (int i = 0; i + 1 < _keysAndValues.length; i += 2) {
            map.put(_keysAndValues[i], _keysAndValues[i + 1]);
        }
        return map;
    }
}
