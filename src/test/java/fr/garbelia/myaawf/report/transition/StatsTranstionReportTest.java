/*
 * Creates the transition statistics report through the plugin loader and renders it for one issue,
 * PRJ-1 in project 10, whose status history is stubbed as three changes. setUp registers mocks and
 * a real DefaultVelocityManager, plus a formatter that prints dates as whole hours after creation.
 * It also registers statuses 1 Open and 3 In Progress, and an OfBizDelegator that answers
 * ChangeGroup queries with the groups and other queries with the items of the requested group.
 * Tests cover rows per status pair for a project, a filter with its columns, the issue-count
 * limit, the browse-permission refusal and the unlicensed output.
 */
package fr.garbelia.myaawf.report.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.ofbiz.core.entity.GenericValue;

import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutManager;
import com.atlassian.jira.issue.fields.layout.column.EditableColumnLayout;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.ProjectActionSupport;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.query.Query;
import com.atlassian.velocity.DefaultVelocityManager;
import com.atlassian.velocity.VelocityManager;

import fr.garbelia.myaawf.PluginTestSupport;

/** The transition statistics report, created through the loader with its descriptor, rendering its templates. */
public class StatsTranstionReportTest {

    /**
     * One hour in milliseconds; history timestamps are CREATED plus whole hours.
     */
    private static final long HOUR = 3600000L;
    private static final long CREATED = 1000000000000L;

    private final OfBizDelegator delegator = mock(OfBizDelegator.class);
    private final IssueManager issueManager = mock(IssueManager.class);
    private final ProjectManager projectManager = mock(ProjectManager.class);
    private final PermissionManager permissionManager = mock(PermissionManager.class);
    private final SearchRequestManager searchRequestManager = mock(SearchRequestManager.class);
    private final SearchService searchService = mock(SearchService.class);
    private final ColumnLayoutManager columnLayoutManager = mock(ColumnLayoutManager.class);
    private final ApplicationUser user = mock(ApplicationUser.class);
    private final Project project = mock(Project.class);
    private final MutableIssue issue = mock(MutableIssue.class);
    private final Map<String, Object> params = new HashMap<String, Object>();

    @Before
    public void setUp() {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(WorkflowManager.class, mock(WorkflowManager.class));
        ComponentAccessor.register(OfBizDelegator.class, delegator);
        ComponentAccessor.register(IssueManager.class, issueManager);
        ComponentAccessor.register(ProjectManager.class, projectManager);
        ComponentAccessor.register(PermissionManager.class, permissionManager);
        ComponentAccessor.register(SearchRequestManager.class, searchRequestManager);
        ComponentAccessor.register(SearchService.class, searchService);
        ComponentAccessor.register(ColumnLayoutManager.class, columnLayoutManager);
        ComponentAccessor.register(VelocityManager.class, new DefaultVelocityManager());
        JiraAuthenticationContext authContext = mock(JiraAuthenticationContext.class);
        when(authContext.getLoggedInUser()).thenReturn(user);
        when(authContext.getI18nHelper()).thenReturn(new I18nBean());
        ComponentAccessor.register(JiraAuthenticationContext.class, authContext);
        DateTimeFormatter formatter = mock(DateTimeFormatter.class);
        when(formatter.withStyle(DateTimeStyle.COMPLETE)).thenReturn(formatter);
        // Prints hours since creation, so the last change at CREATED + 4h renders as "at+4h".
        when(formatter.format(any(Date.class))).thenAnswer(i -> "at+" + (((Date) i.getArgument(0)).getTime() - CREATED) / HOUR + "h");
        DateTimeFormatterFactory formatterFactory = mock(DateTimeFormatterFactory.class);
        when(formatterFactory.formatter()).thenReturn(formatter);
        ComponentAccessor.register(DateTimeFormatterFactory.class, formatterFactory);
        ConstantsManager constantsManager = mock(ConstantsManager.class);
        Status open = status("1", "Open");
        Status inProgress = status("3", "In Progress");
        when(constantsManager.getStatusObject("1")).thenReturn(open);
        when(constantsManager.getStatusObject("3")).thenReturn(inProgress);
        ComponentAccessor.register(ConstantsManager.class, constantsManager);

        when(user.getDisplayName()).thenReturn("Alice");
        when(project.getId()).thenReturn(10L);
        when(project.getKey()).thenReturn("PRJ");
        when(projectManager.getProjectObj(10L)).thenReturn(project);
        when(permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user)).thenReturn(true);
        when(issueManager.getIssueCountForProject(10L)).thenReturn(1L);
        when(issueManager.getIssueIdsForProject(10L)).thenReturn(Arrays.asList(1L));
        when(issueManager.getIssueObjects(Arrays.asList(1L))).thenReturn(Arrays.<Issue>asList(issue));
        when(issueManager.getIssueObject(1L)).thenReturn(issue);
        when(issue.getId()).thenReturn(1L);
        when(issue.getKey()).thenReturn("PRJ-1");
        when(issue.getCreated()).thenReturn(new Timestamp(CREATED));
        // Open -> In Progress after 1h, back to Open 2h later, In Progress again 1h later.
        final Map<Long, List<GenericValue>> items = new HashMap<Long, List<GenericValue>>();
        final List<GenericValue> groups = new ArrayList<GenericValue>();
        // Each row is {hour offset, old status, new status}; {3, 3, 1}, for example, becomes group
        // 103 at +3h moving In Progress to Open.
        long[][] changes = { { 1, 1, 3 }, { 3, 3, 1 }, { 4, 1, 3 } };
        for (long[] change : changes) {
            Long id = 100 + change[0];
            // Every change group has author bob and its creation timestamp.
            groups.add(new GenericValue("ChangeGroup", EasyMap.build("id", id, "author", "bob", "created", new Timestamp(CREATED + change[0] * HOUR))));
            items.put(id, Arrays.asList(new GenericValue("ChangeItem", EasyMap.build("oldvalue", "" + change[1], "newvalue", "" + change[2]))));
        }
        // ChangeGroup queries get a fresh copy of the list each time; item queries are answered by
        // the "group" value of the condition map.
        when(delegator.findByAnd(any(String.class), anyMap())).thenAnswer(i -> "ChangeGroup".equals(i.getArgument(0))
                ? new ArrayList<GenericValue>(groups) : items.get(((Map<?, ?>) i.getArgument(1)).get("group")));
    }

    private static Status status(String id, String name) {
        Status status = mock(Status.class);
        when(status.getId()).thenReturn(id);
        when(status.getName()).thenReturn(name);
        return status;
    }

    /**
     * Each call loads the plugin anew and creates its own report module.
     */
    private StatsTranstionReport report(boolean licensed) {
        return (StatsTranstionReport) (licensed ? PluginTestSupport.loadLicensedPlugin() : PluginTestSupport.loadPlugin())
                .createModule("transition-stats-report");
    }

    /**
     * Cuts from the row's id attribute to the next </tr> and removes all whitespace, which is why
     * expected cells read "InProgress" and "tdcolspan".
     */
    private static String row(String html, String id) {
        int start = html.indexOf("id=\"" + id + "\"");
        assertTrue("no row " + id + " in " + html, start >= 0);
        return html.substring(start, html.indexOf("</tr>", start)).replaceAll("\\s+", "");
    }

    @Test
    public void projectIssuesWithTheirTransitionsByStatusesCountAndTimes() throws Exception {
        params.put("projectOrFilterId", "project-10");
        StatsTranstionReport report = report(true);
        String html = report.generateReportHtml(new ProjectActionSupport(), params);

        assertTrue(html, html.contains("<td>PRJ-1</td>"));
        // Open was held 1h before each of its two moves (0 to +1h, +3h to +4h), consistent with
        // count 2, total 7200 seconds and mean 3600.
        assertEquals("id=\"PRJ-1-1to3\"><tdcolspan=\"1\"></td><td>Open</td><td>InProgress</td><td>2</td><td>7200</td><td>3600</td><tdcolspan=\"2\"></td>",
                row(html, "PRJ-1-1to3"));
        // In Progress was held from +1h to +3h before its one move back, giving 1, 7200 and 7200.
        assertEquals("id=\"PRJ-1-3to1\"><tdcolspan=\"1\"></td><td>InProgress</td><td>Open</td><td>1</td><td>7200</td><td>7200</td><tdcolspan=\"2\"></td>",
                row(html, "PRJ-1-3to1"));
        assertTrue(html, html.contains("<td>bob</td>") && html.contains("<td>at+4h</td>"));
        // For a project without filter columns, the Excel output equals the HTML.
        assertEquals(html, report.generateReportExcel(new ProjectActionSupport(), params));
    }

    @Test
    public void filterIssuesWithTheFilterColumnsAsPlainTextInTheExcelView() throws Exception {
        params.put("projectOrFilterId", "filter-5");
        // Passed as a String array, the way request parameters arrive.
        params.put("useFilterColumns", new String[] { "yes" });
        SearchRequest filter = mock(SearchRequest.class);
        Query query = mock(Query.class);
        when(filter.getQuery()).thenReturn(query);
        when(searchRequestManager.getSearchRequestById(user, 5L)).thenReturn(filter);
        SearchResults results = mock(SearchResults.class);
        when(results.getIssues()).thenReturn(Arrays.<Issue>asList(issue));
        when(searchService.search(eq(user), eq(query), any())).thenReturn(results);
        ColumnLayoutItem column = mock(ColumnLayoutItem.class);
        NavigableField field = mock(NavigableField.class);
        when(field.getName()).thenReturn("Summary");
        when(column.getNavigableField()).thenReturn(field);
        when(column.getHtml(anyMap(), eq(issue))).thenReturn("Fix the door");
        EditableColumnLayout layout = mock(EditableColumnLayout.class);
        when(layout.getColumnLayoutItems()).thenReturn(Arrays.asList(column));
        when(columnLayoutManager.getEditableSearchRequestColumnLayout(user, filter)).thenReturn(layout);

        String html = report(true).generateReportExcel(new ProjectActionSupport(), params);

        assertTrue(html, html.contains("<th>Summary</th>") && html.contains("<td>Fix the door</td>"));
        // The leading spacer spans 2 cells instead of 1 because of the one filter column.
        assertTrue(html, row(html, "PRJ-1-1to3").startsWith("id=\"PRJ-1-1to3\"><tdcolspan=\"2\"></td><td>Open</td>"));
        // In the Excel view, column values are rendered with nolink and textOnly set to TRUE.
        verify(column).getHtml(argThat(m -> Boolean.TRUE.equals(m.get("nolink")) && Boolean.TRUE.equals(m.get("textOnly"))), eq(issue));
        // A filter source never counts the project's issues.
        verify(issueManager, never()).getIssueCountForProject(any());
    }

    @Test
    public void projectOverAThousandIssuesGivesTheErrorAndAThousandPasses() throws Exception {
        params.put("projectOrFilterId", "project-10");
        // 1001 issues abort the report, while exactly 1000 still lists PRJ-1, so the limit
        // includes 1000.
        when(issueManager.getIssueCountForProject(10L)).thenReturn(1001L);
        String html = report(true).generateReportHtml(new ProjectActionSupport(), params);
        assertTrue(html, html.contains("The project has more than 1000 issues: the report is aborted."));
        assertFalse(html, html.contains("PRJ-1"));

        when(issueManager.getIssueCountForProject(10L)).thenReturn(1000L);
        assertTrue(report(true).generateReportHtml(new ProjectActionSupport(), params).contains("<td>PRJ-1</td>"));
    }

    @Test
    public void projectWithoutBrowsePermissionGivesTheError() throws Exception {
        params.put("projectOrFilterId", "project-10");
        // The refusal names the user's display name and the project key, and issue ids are never
        // fetched.
        when(permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user)).thenReturn(false);
        String html = report(true).generateReportHtml(new ProjectActionSupport(), params);
        assertTrue(html, html.contains("User Alice may not browse the project PRJ."));
        assertFalse(html, html.contains("PRJ-1"));
        verify(issueManager, never()).getIssueIdsForProject(any());
    }

    @Test
    public void invalidLicenceListsNoIssue() throws Exception {
        params.put("projectOrFilterId", "project-10");
        // Unlicensed, the table is still rendered but lists no issue, and permissions are never
        // checked.
        String html = report(false).generateReportHtml(new ProjectActionSupport(), params);
        assertTrue(html, html.contains("<table"));
        assertFalse(html, html.contains("PRJ-1"));
        verify(permissionManager, never()).hasPermission(any(ProjectPermissionKey.class), any(Project.class), any(ApplicationUser.class));
    }
}
