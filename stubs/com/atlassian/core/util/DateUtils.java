// Stand-in for the host's (Atlassian core) date utilities: duration strings such as "2d 4h 30m".
package com.atlassian.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

    private static final Pattern PART = Pattern.compile("\\s*(\\d+)\\s*([wdhms]?)\\s*");

    /** The duration in seconds (a day is 24 hours, a week 7 days; a bare number is minutes); null or blank is 0. */
    public static long getDuration(String durationStr) throws InvalidDurationException {
        if (durationStr == null || durationStr.trim().length() == 0) {
            return 0;
        }
        Matcher m = PART.matcher(durationStr.trim().toLowerCase());
        long seconds = 0;
        int end = 0;
        while (m.lookingAt()) {
            long n = Long.parseLong(m.group(1));
            String unit = m.group(2);
            seconds += n * ("w".equals(unit) ? 604800 : "d".equals(unit) ? 86400 : "h".equals(unit) ? 3600 : "s".equals(unit) ? 1 : 60);
            end = m.end();
            m.region(end, m.regionEnd());
        }
        if (end != durationStr.trim().length()) {
            throw new InvalidDurationException("Invalid duration: " + durationStr);
        }
        return seconds;
    }
}
