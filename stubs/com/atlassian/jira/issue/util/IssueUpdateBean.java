// Stand-in for the host's (JIRA) description of an issue update, handed to the events.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public class IssueUpdateBean {

    private final Long eventTypeId;

    public IssueUpdateBean(Collection<ChangeItemBean> _changeItems, Long _eventTypeId, ApplicationUser _user, boolean _sendMail) {
        eventTypeId = _eventTypeId;
    }

    public Long getEventTypeId() { return eventTypeId; }
}
