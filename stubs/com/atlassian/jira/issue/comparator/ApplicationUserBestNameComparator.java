// Stand-in for the host's (JIRA) user comparator: by display name, then by user name; null last.
package com.atlassian.jira.issue.comparator;

import java.util.Comparator;

import com.atlassian.jira.user.ApplicationUser;

public class ApplicationUserBestNameComparator implements Comparator<ApplicationUser> {

    public int compare(ApplicationUser user1, ApplicationUser user2) {
        if (user1 == user2) {
            return 0;
        }
        if (user1 == null) {
            return 1;
        }
        if (user2 == null) {
            return -1;
        }
        int byDisplayName = bestName(user1).compareToIgnoreCase(bestName(user2));
        return byDisplayName != 0 ? byDisplayName : user1.getName().compareTo(user2.getName());
    }

    /**
     * Null display names fall back to the user name; JIRA's comparator throws instead.
     */
    private static String bestName(ApplicationUser user) {
        return user.getDisplayName() != null ? user.getDisplayName() : user.getName();
    }
}
