// Stand-in for the host's (JIRA) result of converting an interval to a cron expression.
package com.atlassian.jira.scheduler.cron;

public class ConversionResult {

    /** True when the cron expression does not fire exactly every interval. */
    public final boolean hasLoss;

    public final String cronString;

    public ConversionResult(boolean _hasLoss, String _cronString) {
        hasLoss = _hasLoss;
        cronString = _cronString;
    }
}
