// Stand-in for the host's (Atlassian core) list builder.
package com.atlassian.core.util.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyList {

    public static List build(Object... items) {
        return new ArrayList(Arrays.asList(items));
    }
}
