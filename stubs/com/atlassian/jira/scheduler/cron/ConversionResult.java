// Stand-in for the host's (JIRA) result of converting an interval to a cron expression.
package com.atlassian.jira.scheduler.cron;

public class ConversionResult {

    public final String cronString;

    public ConversionResult(String _cronString) {
        cronString = _cronString;
    }
}
