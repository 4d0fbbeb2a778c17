// Stand-in for the host's (JIRA) comment.
package com.atlassian.jira.issue.comments;

import java.util.Date;

public interface Comment {

    Date getUpdated();
}
