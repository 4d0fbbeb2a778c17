package fr.garbelia.myaawf.report.transition;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutManager;
import com.atlassian.jira.issue.fields.layout.column.EditableColumnLayout;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.status.StatusFormatter;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.report.impl.AbstractReport;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.web.action.ProjectActionSupport;
import com.atlassian.jira.web.bean.PagerFilter;

import fr.garbelia.commons.jira.configurable.helper.PropertiesHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.issue.CompatibilityHelper;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.transition.TransitionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report listing issues from a filter or a project. HTML and Excel output go through the same
 * velocity path and differ only in the template and display flags.
 */
public class StatsTranstionReport extends AbstractReport {

    private static final Logger log
            = Logger.getLogger(StatsTranstionReport.class);

    /**
     * Static, so it is shared by every report instance. It is filled by getI18nLocations.
     */
    protected static List i18nLocations = new ArrayList();

    protected I18nHelper i18nHelper;

	/**
	 * This is the name of the main resource that represents the html view of
	 * this report.
	 */
	public static final String RESOURCE_NAME_VIEW = "view";

    public static final String RESOURCE_NAME_EXCEL_VIEW = "excelView";

    /**
     * Internationalization: finds the properties file with the given name for
     * supporting internationalization of messages.
     */
    public final static String I18N_RESSOURCE
            = "com.atlassian.jira.transitions.summary";

	// ..................................................................................................................
	// Properties

	protected final SearchRequestManager searchRequestManager;

    protected final IssueManager issueManager;

    protected final ProjectManager projectManager;

    protected final ColumnLayoutManager columnLayoutManager;

    protected final TransitionManager transitionManager;

    protected final JiraAuthenticationContext authenticationContext;

    protected final DateTimeFormatterFactory dateTimeFormatterFactory;

    protected final PropertiesHelper propertiesHelper;

    protected final StatusFormatter statusFormatter;

    protected final PermissionManager permissionManager;

	// --------------------------------------------------------------------------------------------------------------------
	// Constructor

	/**
	 * Constructor of the report.
	 */
	public StatsTranstionReport(
			SearchRequestManager searchRequestManager, IssueManager issueManager,
            ProjectManager _projectManager, PermissionManager _permissionManager,
			ColumnLayoutManager columnLayoutManager, TransitionManager transitionManager,
			JiraAuthenticationContext authenticationContext, DateTimeFormatterFactory dateTimeFormatterFactory,
            PropertiesHelper propertiesHelper) {
		super();

		// --------------------------------
		this.searchRequestManager = searchRequestManager;
        this.issueManager = issueManager;
        this.projectManager = _projectManager;
        this.permissionManager = _permissionManager;
		this.columnLayoutManager = columnLayoutManager;
		this.transitionManager = transitionManager;
		this.authenticationContext = authenticationContext;
		this.dateTimeFormatterFactory = dateTimeFormatterFactory;
		this.propertiesHelper = propertiesHelper;

		// --------------------------------
		i18nHelper = authenticationContext.getI18nHelper();

        // Taken from ComponentAccessor rather than from the constructor arguments.
        statusFormatter = ComponentAccessor.getComponent(StatusFormatter.class);
	}

	/**
	 * Generates velocity template according to that general parameters.
	 *
	 * @param _action         Context of the user who requested the report.
	 * @param _params         All parameters of the report specified by the user
	 *                        (among others the parameter
	 *                        <code>projectOrFilterId</code>).
	 * @param excelView whether or not the user want an excel view or not
	 *
	 * @return Generated velocity template.
	 *
	 * @throws Exception If something goes wrong with generating the report.
	 */
	public String generateReport(ProjectActionSupport _action, Map _params, boolean excelView) throws Exception {
		// --------------------------------
		// action parameters
        Map displayParams = new HashMap();
        Map queryParams = new HashMap();
		Map velocityParams = new HashMap();

		// --------------------------------
		ApplicationUser remoteUser = CompatibilityHelper.toApplicationUser(_action.getLoggedInUser());

        String resourceView = getDefaultResourceView();
        // Excel output swaps the template and asks the template for plain text without links.
        if (excelView) {
        	resourceView = RESOURCE_NAME_EXCEL_VIEW;
            displayParams.put("nolink", Boolean.TRUE);
            displayParams.put("textOnly", Boolean.TRUE);
        }

		// Any failure while building the parameters is caught and its message stored under
		// "error". The template still renders with whatever parameters were set before the
		// failure.
		try {
			// --------------------------------
			// Fills the search parameters
			queryParams.put("remoteUser", remoteUser);

			String projectOrFilterId = (String) _params.get("projectOrFilterId");

			// getIssues reads "searchRequest" and "project" from queryParams. Apart from the
			// requestId fallback below, only this helper call can fill them.
			SearchRequest searchRequest = propertiesHelper.retrieveOrMakeSearchRequest(projectOrFilterId, remoteUser,
			        queryParams);

			// In some cases, the filter might not have been saved and therefore it will still be in the session.
			Long requestId = ParameterUtils.getLongParam(_params, "requestId");

			// The session filter id is used only when the helper produced no search request.
			if ((searchRequest == null) && (requestId != null)) {
				queryParams.put("requestId", requestId);

				searchRequest = getSearchRequest(requestId, remoteUser);
				queryParams.put("searchRequest", searchRequest);
			}

			// --------------------------------
			// The user wants to export the displayed list?
			Boolean useFilterColumns = Boolean.FALSE;

            // Only the exact value "yes" enables filter columns. The layout is null unless
            // queryParams holds a search request at this point.
            if ("yes".equals(ParameterUtils.getStringParam(_params, "useFilterColumns"))) {
				useFilterColumns = Boolean.TRUE;
				velocityParams.put("columnLayoutItems", getColumnLayoutItems(queryParams));
			}

			velocityParams.put("useFilterColumns", useFilterColumns);

			// --------------------------------
			// Search issues.
            List<Issue> issues = getIssueObjects(queryParams);

			// --------------------------------
			// Build parameters for velocity
            final I18nHelper i18nHelper = getI18nHelper();

            // The report itself is exposed so the template can call its methods.
            velocityParams.put("report", this);
			velocityParams.put("issues", issues);

            velocityParams.put("transitionManager", transitionManager);

            velocityParams.put("statusFormatter", statusFormatter);
			velocityParams.put("dateTimeFormatter", dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.COMPLETE));
			velocityParams.put("i18n", i18nHelper);
			velocityParams.put("displayParams", displayParams);

		} catch (Exception e) {
			velocityParams.put("error", e.getMessage());
			e.printStackTrace();
		}

		// --------------------------------
		// getHtml resourceView
		return descriptor.getHtml(resourceView, velocityParams);
	}

    @Override
    public String generateReportExcel(ProjectActionSupport action, Map params) throws Exception {
        return generateReport(action, params, true);
    }

    @Override
    public String generateReportHtml(ProjectActionSupport _action, Map _params) throws Exception {
        return generateReport(_action, _params, false);
    }

	/**
	 * Gets the column layout items for the filter.
	 *
	 * @param _queryParams Parameters of the query.
	 *
	 * @return List of ColumnLayoutItems or null.
	 *
	 * @throws Exception If something goes wrong with retrieving the column
	 *                   layout.
	 */
	private List getColumnLayoutItems(Map _queryParams) throws Exception {
		// Returns null when either the search request or the user is missing, so the template must
		// accept a null column list.
		SearchRequest srq = (SearchRequest) _queryParams.get("searchRequest");
		ApplicationUser remoteUser = (ApplicationUser) _queryParams.get("remoteUser");

		if ((srq != null) && (remoteUser != null)) {
			EditableColumnLayout ecl = columnLayoutManager.getEditableSearchRequestColumnLayout(
			        CompatibilityHelper.toUser(remoteUser), srq);

			return ecl.getColumnLayoutItems();
		}

		return null;
	}

	/**
	 * Reads the SearchRequest with the given id for the given user.
	 *
	 * @return The search request, or null if it could not be read.
	 */
	protected SearchRequest getSearchRequest(Long filterId, ApplicationUser _searcherUser) {
		try {
			// Only DataAccessException is turned into null; any other exception propagates.
			return searchRequestManager.getSearchRequestById(_searcherUser, filterId);
		} catch (DataAccessException e) {
            log.error(e, e);
			return null;
		}
	}

	/**
	 * Gets search results for the provided search request.
	 *
	 * @param _searchRequest The search request whose issues are searched.
	 * @param _searcherUser  The user who asked for the search.
	 *
	 * @return The search results, or null if there is no search request.
	 *
	 * @throws SearchException If the search failed.
	 */
	protected IssueSearchResults getSearchResults(SearchRequest _searchRequest, ApplicationUser _searcherUser) throws SearchException {
		if (_searchRequest == null) {
			return null;
		}

		IssueSearchResults srs = null;

		try {
             // No paging limit, so every matching issue is loaded. The 1000-issue cap in getIssues
             // applies only to the project path.
             srs = SearchServiceProxy.search(_searchRequest.getQuery(), _searcherUser, PagerFilter.getUnlimitedFilter());
		} catch (SearchException _ex) {
			log.error("Could not get issues", _ex);
			throw _ex;
		}

		return srs;
	}

    protected List<Issue> getIssueObjects(Map _queryParams) throws Exception {
        List<Issue> issueObjects = new ArrayList();

        List<Issue> issues = getIssues(_queryParams);

        for (Issue issue : issues) {
            // Each hit is reloaded by id through IssueManager, one lookup per issue.
            issueObjects.add(issueManager.getIssueObject(issue.getId()));
        }

        return issueObjects;
    }


	/**
	 * Gets issues from the query parameters.
	 *
	 * @param _queryParams Parameters of the query.
	 *
	 * @return A List of Issue objects or empty List if the license is not
	 *         valid or there is neither search request nor project.
	 *
	 * @throws Exception If the search failed, the user may not browse the
	 *                   project or the project has too many issues.
	 */
    protected List<Issue> getIssues(Map _queryParams) throws Exception {
		final List<Issue> issues;

		// With an invalid license the report yields an empty list rather than an error.
		final boolean licenseValid = ProductImpl.getInstance().isLicenseValid(true);
        if (licenseValid) {
		// --------------------------------
		// Now search in result
		final ApplicationUser remoteUser = (ApplicationUser) _queryParams.get("remoteUser");
		final SearchRequest searchRequest = (SearchRequest) _queryParams.get("searchRequest"); // filter !
		final Project project = (Project) _queryParams.get("project");

		IssueSearchResults srs = null;

			// --------------------------------
			// Fetch the issue results from the search request if there is one.
            if ((searchRequest != null) && (remoteUser != null)) {
					srs = getSearchResults(searchRequest, remoteUser);
			}
			else if ((project != null) && (remoteUser != null)) {
                // Check remote user has BROWSE PROJECT permission
                boolean hasBrowseProjectPermission = permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, remoteUser);
                // Throwing here ends generateReport's try block, and the text is shown as the
                // report error.
                if (!hasBrowseProjectPermission) {
                    throw new Exception(getI18nHelper().getText("User {0} has not Browse Project permission for project {1}", remoteUser.getDisplayName(), project.getKey()));
                }
                // The check is strictly "greater than", so 1000 issues pass and 1001 abort.
                final long MAX = 1000;
                long issueCountForProject = issueManager.getIssueCountForProject(project.getId());
                if (issueCountForProject > MAX) {
                    throw new Exception(getI18nHelper().getText("Project has more than {0} issue. Reporting is aborted. See with Admnistrator", MAX));
                }
            }

			// --------------------------------
		// Finally send the result.
		if (srs != null) {
			issues = srs.getIssues();
			} else if (project != null) {
				// Project issues are loaded in full from their ids.
				Collection<Long> issueIdsForProject = issueManager.getIssueIdsForProject(project.getId());
				issues = issueManager.getIssueObjects(issueIdsForProject);
		} else {
			// Neither a search result nor a project gives an empty list.
			issues = Collections.emptyList();
		}
        } else {
            issues = Collections.emptyList();
        }

		// --------------------------------
		return issues;
	}

	/**
	 * Indicating this report has an excel view
	 *
	 * @return true if the report supports Excel view
	 */
	public boolean isExcelViewSupported() {
		return true;
	}

    protected String getDefaultResourceView() {
		return RESOURCE_NAME_VIEW;
	}

	// --------------------------------------------------------------------------------------------------------------------
	// I18N helper

    public I18nHelper getI18nHelper() {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

	/**
	 * This method adds extra locations files to find the text properties.
	 *
	 * @return List of extra i18n file names.
	 */
    public List getI18nLocations() {
		// Filled on the first call and shared by all instances afterwards.
		synchronized (i18nLocations) {
			if (i18nLocations.isEmpty()) {
				initI18nLocation();
			}
		}

		return i18nLocations;
	}

	/**
	 * Init the location of the i18n files.
	 */
    protected void initI18nLocation() {
		// Locks on the shared static list itself.
		synchronized (i18nLocations) {
            i18nLocations.add(I18N_RESSOURCE);
		}
	}
}
