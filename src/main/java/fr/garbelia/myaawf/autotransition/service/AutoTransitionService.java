/*
 * On each run with a valid product licence, loads the user named by one service parameter, makes
 * that user the logged-in user, fetches the saved filter whose id is the other parameter and runs
 * its query without paging. Each issue found is passed, in result order, to the auto-transition
 * manager that the accessor component built over the workflow manager and authentication context.
 * A search that throws SearchException is logged and the run ends.
 */
package fr.garbelia.myaawf.autotransition.service;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.service.AbstractService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.web.bean.PagerFilter;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.autotransition.DefaultAutoTransitionComponentAccessor;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.settings.SettingsKeys;

import java.util.Iterator;

/**
 * Host service that auto-transitions, on each run, the issues of a saved filter, searched and
 * transitioned as the configured user.
 */
public class AutoTransitionService extends AbstractService
{
    private static final Logger log = Logger.getLogger(AutoTransitionService.class);

    /** Service parameter: id of the saved filter selecting the issues. */
    public static final String FILTER_ID = "filterid";

    /** Service parameter: name of the user who searches and transitions the issues. */
    public static final String SEARCHER_USER = SettingsKeys.DEFAULT_AUTO_TRANSITION_SERVICE_SEARCHER_USER;

    private final AutoTransitionManager autoTransitionManager;
    private final SearchRequestManager searchRequestManager;
    private final SearchService searchService;
    private final UserManager userManager;
    private final JiraAuthenticationContext authenticationContext;

    public AutoTransitionService(final DefaultAutoTransitionComponentAccessor _autoTransitionComponentAccessor, final SearchRequestManager _searchRequestManager,
            final SearchService _searchService, final UserManager _userManager, final JiraAuthenticationContext _authenticationContext)
    {
        // The manager is taken once from the accessor component and then kept for every run.
        this.autoTransitionManager = _autoTransitionComponentAccessor.getAutoTransitionManager();
        this.searchRequestManager = _searchRequestManager;
        this.searchService = _searchService;
        this.userManager = _userManager;
        this.authenticationContext = _authenticationContext;
    }

    public void run()
    {
        // Check MyAAWF License
        if (!ProductImpl.getInstance().isLicenseValid())
        {
            // Without a valid licence the run does nothing: no user is switched and no issue is
            // searched.
            return;
        }

        ApplicationUser searcher = userManager.getUserByName(getProperty(SEARCHER_USER));
        // The searcher stays the logged-in user for the rest of the run, so the transitions below
        // happen as that user.
        authenticationContext.setLoggedInUser(searcher);
        // The filter is fetched on the searcher's behalf; Long.valueOf throws
        // NumberFormatException when the parameter is not a whole number.
        SearchRequest filter = searchRequestManager.getSearchRequestById(searcher, Long.valueOf(getProperty(FILTER_ID)));
        try
        {
            // The unlimited pager returns every matching issue in one page, so the whole filter
            // result is held before the first transition starts.
            Iterator itIssues = searchService.search(searcher, filter.getQuery(), PagerFilter.getUnlimitedFilter()).getIssues().iterator();
            while (itIssues.hasNext())
            {
                // The cast is needed because the raw iterator yields Object.
                autoTransitionManager.performAutoTransition((Issue) itIssues.next());
            }
        }
        catch (final SearchException e)
        {
            // The exception is logged, not rethrown, so a failed search simply ends this run.
            log.error("Could not search the issues to auto-transition", e);
        }
    }
}
