package fr.garbelia.myaawf;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class BuildUtils {
	private static final Logger log =  Logger.getLogger(BuildUtils.class);

    private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;

    private static final String UNPARSED_DATE = "20250430-08:05:01";

    private static final String VERSION = "80400.1.34";
    private static final String USER_NAME = "jdoe";
    private static final String OS_NAME = "Windows 10";
    private static final String OS_ARCH = "amd64";
    private static Date parsedDate = null;

    /**
     * Returns the version.
     *
     * @return the version
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Returns the Date when the build was done.
     *
     * @return the current build date
     */
    public static Date getCurrentBuildDate() {
        // The build string is parsed only on the first call and cached; later calls skip the
        // parse.
        if (BuildUtils.parsedDate == null) {
            try {
            	// Get a new instance of a date formatter, specifying the US locale
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);
                // The formatter has no time zone set, so the resulting instant depends on the
                // JVM's default zone.
                BuildUtils.parsedDate = dateFormat.parse(BuildUtils.UNPARSED_DATE);
            }
            catch (final ParseException e) {
            	log.fatal("Cannot Parse date: " + BuildUtils.UNPARSED_DATE + ".  " +
                        "Returning null for date");	
            }
        }
        // Each call returns a fresh copy, so a caller that changes the returned Date cannot alter
        // the cached value.
        return new Date(BuildUtils.parsedDate.getTime());
    }

    /**
     * Returns the build information as a String.
     *
     * @return The buildInfo value
     */
    public static String getBuildInformation() {
        final StringBuffer sb = new StringBuffer();

        sb.append(" Minyaa Suite");
        sb.append(", Version: ");
        sb.append(getVersion());
        sb.append(", built the ");
        // This appends Date.toString(), which prints in the default zone rather than the build
        // string's format.
        sb.append(getCurrentBuildDate());
        sb.append(", by ");
        sb.append(USER_NAME);
        sb.append(", on ");
        sb.append(OS_NAME);
        sb.append("-");
        sb.append(OS_ARCH);

        return sb.toString();
    }
}
