/*
 * Starts the example host with the sample workflow from EditorTestSupport behind a mocked
 * WorkflowManager and a user who is an administrator, then checks the workflows REST resource. The
 * checks cover the JSON of the descriptor, its action and step lists, and an edit that moves a
 * transition to the global actions. Requests name workflowMode=live and workflowName=sample unless
 * built by hand. Edits act on the same descriptor object the test holds, so their effect is
 * checked on it directly, while saving is checked through updateWorkflow on the WorkflowService
 * mock.
 */
package fr.garbelia.myaawf.rest.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.bc.workflow.WorkflowService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import example.ExampleHost;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.editor.EditorTestSupport;
import fr.garbelia.myaawf.rest.ResourcesHelper;

/** The workflow editor's REST resource, served by the example host over HTTP, on the sample workflow. */
public class WorkflowManageResourceTest {

    private final JiraAuthenticationContext authContext = mock(JiraAuthenticationContext.class);
    private final PluginPermissionManager permissions = mock(PluginPermissionManager.class);
    private final WorkflowManager workflowManager = mock(WorkflowManager.class);
    private final WorkflowService workflowService = mock(WorkflowService.class);
    /**
     * Descriptor of the workflow the mocked manager hands out. It is shared with the server in the
     * same JVM, so changes made by a request are visible here.
     */
    private WorkflowDescriptor descriptor;
    private Server server;
    private String base;

    @Before
    public void startHost() throws Exception {
        PluginTestSupport.registerHostServices();
        ApplicationUser user = mock(ApplicationUser.class);
        I18nHelper i18n = new I18nBean();
        when(authContext.getUser()).thenReturn(user);
        when(authContext.getLoggedInUser()).thenReturn(user);
        when(authContext.getI18nHelper()).thenReturn(i18n);
        // Administrator by default; nonAdminIsRefusedAndNothingSaved overrides this for any user.
        when(permissions.isAdministrator(user)).thenReturn(true);
        ConfigurableJiraWorkflow workflow = EditorTestSupport.sample();
        descriptor = workflow.getDescriptor();
        // Only the name sample is stubbed; any other name gets Mockito's default null from
        // getWorkflowClone.
        when(workflowManager.getWorkflowClone("sample")).thenReturn(workflow);
        ComponentAccessor.register(JiraAuthenticationContext.class, authContext);
        ComponentAccessor.register(ProjectManager.class, mock(ProjectManager.class));
        ComponentAccessor.register(PluginPermissionManager.class, permissions);
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(WorkflowService.class, workflowService);
        ComponentAccessor.register(DynamicWebInterfaceManager.class, mock(DynamicWebInterfaceManager.class));
        PluginDescriptorLoader loader = PluginTestSupport.loadLicensedPlugin();
        // the helper keeps the product it found when created: created again behind the valid licence
        ComponentAccessor.register(ResourcesHelper.class, PluginDescriptorLoader.create(ResourcesHelper.class));
        server = ExampleHost.start(loader, 0);
        // Port chosen by the operating system and read back from the first connector.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/rest/myaawf/1.0/workflows/";
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    private HttpURLConnection get(String path, String query) throws Exception {
        // The opened connection defaults to GET and is sent when its status or body is first read;
        // query must already be URL-encoded and may be empty.
        return (HttpURLConnection) new URL(base + path + "?workflowMode=live&workflowName=sample&" + query).openConnection();
    }

    private HttpURLConnection post(String path, String query) throws Exception {
        // Sets POST without writing a body, so all parameters travel in the query string.
        HttpURLConnection c = get(path, query);
        c.setRequestMethod("POST");
        return c;
    }

    private Object json(String path) throws Exception {
        HttpURLConnection c = get(path, "");
        // Checked before parsing so that a failing path reports its name instead of an IOException
        // from getInputStream.
        assertEquals(path, 200, c.getResponseCode());
        return new ObjectMapper().readValue(c.getInputStream(), Object.class);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> names(Object beans) {
        List<Object> names = new ArrayList<Object>();
        for (Map<String, Object> bean : (List<Map<String, Object>>) beans) {
            names.add(bean.get("name"));
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void descriptorGivesTheWorkflowBean() throws Exception {
        Map<String, Object> bean = (Map<String, Object>) json("descriptor");
        assertEquals("sample", bean.get("name"));
        assertEquals("[Create]", names(bean.get("initialActions")).toString());
        assertEquals("[Comment]", names(bean.get("globalActions")).toString());
        assertEquals("[Resolve]", names(bean.get("commonActions")).toString());
        assertEquals("[Open, In Progress, Resolved]", names(bean.get("steps")).toString());
        // Action beans carry no actionDescriptor field in their JSON.
        assertFalse(((Map<String, Object>) ((List<Object>) bean.get("globalActions")).get(0)).containsKey("actionDescriptor"));
    }

    @Test
    public void eachListGivesWhatItsPathNames() throws Exception {
        assertEquals("[Comment]", names(json("globalActions")).toString());
        assertEquals("[Resolve]", names(json("commonActions")).toString());
        assertEquals("[Open, In Progress, Resolved]", names(json("steps")).toString());
    }

    @Test
    public void adminEditIsSavedOnPostOnly() throws Exception {
        // A GET on an edit path is refused with 405 and nothing is saved; the same request sent as
        // a POST then moves transition 21 and saves once.
        assertEquals(405, get("moveAsGlobal", "workflowTransition=21").getResponseCode());
        verify(workflowService, never()).updateWorkflow(any(), any());
        assertEquals(200, post("moveAsGlobal", "workflowTransition=21").getResponseCode());
        assertTrue(descriptor.getGlobalActions().contains(descriptor.getAction(21)));
        verify(workflowService).updateWorkflow(any(), any());
    }

    @Test
    public void nonAdminIsRefusedAndNothingSaved() throws Exception {
        // No user is now an administrator: the POST gets 401, transition 21 stays among the common
        // actions and nothing is saved.
        when(permissions.isAdministrator(any())).thenReturn(false);
        assertEquals(401, post("moveAsGlobal", "workflowTransition=21").getResponseCode());
        assertTrue(descriptor.getCommonActions().containsKey(21));
        verify(workflowService, never()).updateWorkflow(any(), any());
    }

    @Test
    public void unknownWorkflowOrTransitionFails() throws Exception {
        // Built by hand because workflowName differs. The name none has no stubbed workflow and
        // transition 99 is not in the sample; each request answers 500 without a save.
        assertEquals(500, ((HttpURLConnection) new URL(base + "steps?workflowMode=live&workflowName=none").openConnection()).getResponseCode());
        assertEquals(500, post("qualifyAsAutoByEngine", "workflowTransition=99").getResponseCode());
        verify(workflowService, never()).updateWorkflow(any(), any());
    }
}
