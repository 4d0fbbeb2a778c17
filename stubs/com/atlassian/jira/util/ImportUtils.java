// Stand-in for the host's (JIRA) switch telling whether changed issues are indexed, per thread.
package com.atlassian.jira.util;

public class ImportUtils {

    private static final ThreadLocal<Boolean> indexIssues = new ThreadLocal<Boolean>();

    public static boolean isIndexIssues() {
        return !Boolean.FALSE.equals(indexIssues.get());
    }

    public static void setIndexIssues(boolean _index) {
        indexIssues.set(_index);
    }
}
