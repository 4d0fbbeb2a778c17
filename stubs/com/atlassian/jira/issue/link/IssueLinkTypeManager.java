// Stand-in for the host's (JIRA) issue link type manager.
package com.atlassian.jira.issue.link;

import java.util.Collection;

public interface IssueLinkTypeManager {

    IssueLinkType getIssueLinkType(Long id);

    Collection<IssueLinkType> getIssueLinkTypes();

    Collection<IssueLinkType> getIssueLinkTypesByStyle(String style);
}
