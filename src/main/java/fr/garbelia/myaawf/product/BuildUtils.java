/*
 * Supplies fixed build metadata (version, build timestamp, builder account and OS) as static
 * values and joins them into one descriptive line. The build date text is parsed only on first
 * request and cached in a static field, and each call then returns a fresh Date copy.
 */
package fr.garbelia.myaawf.product;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * This class provides build time or other type static info
 */
public final class BuildUtils {
    
    private static final Logger log = Logger.getLogger(BuildUtils.class);

    private static final Collection UNAVAILABLE_LOCALES = 
            Collections.EMPTY_LIST;
    
    
    private static final String UNPARSED_DATE = "20260905-17:09:22";

    private static final String VERSION = "80400.1.40";
    
    private static final String USER_NAME = "builder";
    
    private static final String OS_NAME = "Windows 10";
    
    private static final String OS_ARCH = "amd64";
    
    /**
     * Cache for the parsed build date; it stays null until getCurrentBuildDate first parses
     * UNPARSED_DATE successfully.
     */
    private static Date parsedDate = null;
        
    
    /**
     * Returns the product version.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Returns the current build date.
     * short date build: yyyyMMdd-HH:mm:ss
     */

    public static Date getCurrentBuildDate() {  
        
        if (parsedDate == null) {
            // The pattern must match the layout of UNPARSED_DATE exactly, and Locale.US keeps
            // parsing independent of the server's default locale.
            SimpleDateFormat buildDateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US);      
        
            // Parse the build date
            try {
                parsedDate = (java.util.Date) buildDateFormat.parse(UNPARSED_DATE);
            } catch (ParseException e) {
                log.fatal("Cannot Parse date: " + UNPARSED_DATE + ".  " +
                		"Returning null for date");
            }
        }
        

        // A new Date built from the cached millisecond value is returned, so callers who mutate
        // the result never change the cache.
        return new Date(parsedDate.getTime());
        
    }
    
    /**
     * Get build information
     */
    public static String getBuildInformation() {
    	StringBuffer sb = new StringBuffer(); 
    	sb.append(" Minyaa Suite, Version: ");
    	sb.append(BuildUtils.getVersion());
     	sb.append(", built the ");
    	// The Date is appended through its toString form, so this part of the text follows the JVM
    	// default time zone.
    	sb.append(BuildUtils.getCurrentBuildDate());
     	sb.append(", by ");
    	sb.append(USER_NAME);
     	sb.append(", on ");
    	sb.append(OS_NAME);
     	sb.append("-");
    	sb.append(OS_ARCH);
    	
        return sb.toString();
    }

}
