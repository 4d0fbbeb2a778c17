// Stand-in for the host's (JIRA) date-time formatter factory.
package com.atlassian.jira.datetime;

public interface DateTimeFormatterFactory {

    DateTimeFormatter formatter();
}
