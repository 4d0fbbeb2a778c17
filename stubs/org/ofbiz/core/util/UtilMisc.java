// Stand-in for OfBiz's miscellaneous utilities.
package org.ofbiz.core.util;

import java.util.HashMap;
import java.util.Map;

public class UtilMisc {

    public static Map<String, Object> toMap(String name1, Object value1) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(name1, value1);
        return map;
    }
}
