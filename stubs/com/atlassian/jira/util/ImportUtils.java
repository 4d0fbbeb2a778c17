// Stand-in for the host's (JIRA) import utilities: whether issues are indexed on change, per thread.
package com.atlassian.jira.util;

public class ImportUtils {

    private static final ThreadLocal<Boolean> INDEX_ISSUES = new ThreadLocal<Boolean>();

    public static boolean isIndexIssues() {
        Boolean index = INDEX_ISSUES.get();
        return index == null || index.booleanValue();
    }

    public static void setIndexIssues(boolean index) {
        INDEX_ISSUES.set(Boolean.valueOf(index));
    }
}
