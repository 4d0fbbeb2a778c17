// Stand-in for the host's (JIRA) result pager.
package com.atlassian.jira.web.bean;

public class PagerFilter {

    /** A pager without limit. */
    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter();
    }
}
