// Stand-in for the maker's values generator listing the projects a configuration can choose.
package com.garbelia.jira.configurable;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

public class CandidateProjectsValuesGenerator {

    /** Project id to project name, for every project. */
    public Map<String, String> getValues(Map params) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects()) {
            values.put(project.getId().toString(), project.getName());
        }
        return values;
    }
}
