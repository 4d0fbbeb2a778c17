// Stand-in for the host's (JIRA) converter of a service's interval to a cron expression.
package com.atlassian.jira.scheduler.cron;

import java.util.Calendar;
import java.util.Date;

public class SimpleToCronTriggerConverter {

    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A cron expression firing at the next fire time and then every interval: in minutes below an hour, in hours
     * below a day, else in days of the month.
     */
    public ConversionResult convertToCronString(Date nextFireTime, long intervalInMillis) {
        Calendar next = Calendar.getInstance();
        next.setTime(nextFireTime);
        int minute = next.get(Calendar.MINUTE);
        int hour = next.get(Calendar.HOUR_OF_DAY);
        if (intervalInMillis < HOUR) {
            int minutes = (int) Math.max(1, intervalInMillis / MINUTE);
            return new ConversionResult("0 " + minute % minutes + "/" + minutes + " * * * ?");
        }
        if (intervalInMillis < DAY) {
            int hours = (int) (intervalInMillis / HOUR);
            return new ConversionResult("0 " + minute + " " + hour % hours + "/" + hours + " * * ?");
        }
        int days = (int) (intervalInMillis / DAY);
        return new ConversionResult("0 " + minute + " " + hour + " */" + days + " * ?");
    }
}
