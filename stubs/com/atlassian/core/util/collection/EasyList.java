// Stand-in for the host's (Atlassian core) list builder.
package com.atlassian.core.util.collection;

import java.util.ArrayList;
import java.util.List;

public class EasyList {

    public static List build(Object o) {
        List list = new ArrayList();
        list.add(o);
        return list;
    }
}
