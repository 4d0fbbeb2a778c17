// Stand-in for the host's (JIRA) marker of user fields that notifications may name.
package com.atlassian.jira.notification.type;

public interface UserCFNotificationTypeAware {
}
