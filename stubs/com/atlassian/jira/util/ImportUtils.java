// Stand-in for the host's (JIRA) import utilities: whether issues are indexed as they change, per thread.
package com.atlassian.jira.util;

public class ImportUtils {

    private static final ThreadLocal<Boolean> INDEX_ISSUES = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.TRUE;
        }
    };

    public static boolean isIndexIssues() {
        return INDEX_ISSUES.get().booleanValue();
    }

    public static void setIndexIssues(boolean index) {
        INDEX_ISSUES.set(Boolean.valueOf(index));
    }
}
