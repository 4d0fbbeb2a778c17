// Stand-in for OfBiz's date and time utilities.
package org.ofbiz.core.util;

import java.util.Date;

public class UtilDateTime {

    public static Date nowDate() {
        return new Date();
    }
}
