// Stand-in for the host's (JIRA) IssueLinkTypeManager.
package com.atlassian.jira.issue.link;

import java.util.Collection;

public interface IssueLinkTypeManager {

    Collection<IssueLinkType> getIssueLinkTypes();

    Collection<IssueLinkType> getIssueLinkTypesByStyle(String style);

    IssueLinkType getIssueLinkType(Long id);
}
