// Stand-in for the host's (JIRA) ConstantsManager.
package com.atlassian.jira.config;

import java.util.Collection;

import com.atlassian.jira.issue.resolution.Resolution;

public interface ConstantsManager {

    Resolution getResolution(String id);

    Collection<Resolution> getResolutions();
}
