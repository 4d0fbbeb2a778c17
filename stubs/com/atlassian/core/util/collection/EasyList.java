// Stand-in for the host's (Atlassian core) EasyList.
package com.atlassian.core.util.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyList {

    /** A modifiable list of the given elements. */
    public static List build(Object... elements) {
        return new ArrayList(Arrays.asList(elements));
    }
}
