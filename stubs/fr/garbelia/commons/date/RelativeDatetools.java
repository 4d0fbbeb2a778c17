// Stand-in for the maker's date tools.
package fr.garbelia.commons.date;

import java.util.Date;

public class RelativeDatetools {

    public static Date getNow() {
        return new Date();
    }
}
