// Stand-in for the maker's properties helper: reads a "project-<id>" or "filter-<id>" filterprojectpicker choice.
package fr.garbelia.commons.jira.configurable.helper;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

public class PropertiesHelper {

    public static final String PROJECT_PREFIX = "project-";
    public static final String FILTER_PREFIX = "filter-";

    private final ProjectManager projectManager;
    private final SearchRequestManager searchRequestManager;

    public PropertiesHelper(ProjectManager _projectManager, SearchRequestManager _searchRequestManager) {
        projectManager = _projectManager;
        searchRequestManager = _searchRequestManager;
    }

    /**
     * Puts the chosen project under "project", or the chosen filter under "searchRequest", in the
     * given parameters.
     *
     * @return the chosen filter, or null for a project or no choice
     */
    public SearchRequest retrieveOrMakeSearchRequest(String _projectOrFilterId, ApplicationUser _user, Map _params) {
        if (_projectOrFilterId == null) {
            return null;
        }
        if (_projectOrFilterId.startsWith(PROJECT_PREFIX)) {
            _params.put("project", projectManager.getProjectObj(Long.valueOf(_projectOrFilterId.substring(PROJECT_PREFIX.length()))));
            return null;
        }
        if (_projectOrFilterId.startsWith(FILTER_PREFIX)) {
            SearchRequest searchRequest = searchRequestManager.getSearchRequestById(_user,
                    Long.valueOf(_projectOrFilterId.substring(FILTER_PREFIX.length())));
            _params.put("searchRequest", searchRequest);
            return searchRequest;
        }
        return null;
    }
}
