// Stand-in for the maker's generator of the projects to choose from: project id to project name.
package com.garbelia.jira.configurable;

import java.util.LinkedHashMap;
import java.util.Map;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;

public class CandidateProjectsValuesGenerator {

    public Map<String, String> getValues(Map params) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects()) {
            values.put(String.valueOf(project.getId()), project.getName());
        }
        return values;
    }
}
