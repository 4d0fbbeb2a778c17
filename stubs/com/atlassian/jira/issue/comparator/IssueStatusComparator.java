// Stand-in for the host's (JIRA) status comparator: by sequence, then by name.
package com.atlassian.jira.issue.comparator;

import java.util.Comparator;

import com.atlassian.jira.issue.status.Status;

public class IssueStatusComparator implements Comparator<Status> {

    public int compare(Status s1, Status s2) {
        long q1 = s1.getSequence() == null ? 0 : s1.getSequence().longValue();
        long q2 = s2.getSequence() == null ? 0 : s2.getSequence().longValue();
        if (q1 != q2) {
            return q1 < q2 ? -1 : 1;
        }
        return String.valueOf(s1.getName()).compareTo(String.valueOf(s2.getName()));
    }
}
