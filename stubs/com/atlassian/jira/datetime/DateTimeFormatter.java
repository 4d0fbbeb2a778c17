// Stand-in for the host's (JIRA) date-time formatter.
package com.atlassian.jira.datetime;

import java.util.Date;

public interface DateTimeFormatter {

    DateTimeFormatter withStyle(DateTimeStyle style);

    String format(Date date);
}
