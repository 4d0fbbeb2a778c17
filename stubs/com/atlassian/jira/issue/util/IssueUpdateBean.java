// Stand-in for the host's (JIRA) description of an issue update, handed to the events.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public class IssueUpdateBean {

    private final Collection<ChangeItemBean> changeItems;
    private final Long eventTypeId;
    private final ApplicationUser user;
    private final boolean sendMail;

    public IssueUpdateBean(Collection<ChangeItemBean> _changeItems, Long _eventTypeId, ApplicationUser _user, boolean _sendMail) {
        changeItems = _changeItems;
        eventTypeId = _eventTypeId;
        user = _user;
        sendMail = _sendMail;
    }

    public Collection<ChangeItemBean> getChangeItems() { return changeItems; }
    public Long getEventTypeId() { return eventTypeId; }
}
