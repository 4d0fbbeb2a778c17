/*
 * Exercises the workflow upgrade REST endpoint end to end over HTTP. Setup registers mocked host
 * services in ComponentAccessor, starts the example host with the licensed plugin on a free port,
 * and builds the endpoint URL from that port. Each test posts a JSON body naming the plugin, the
 * workflows "old" (known to the mocked WorkflowManager) and "unknown" (not stubbed), and a list of
 * upgrade class names. It then checks the HTTP status, the JSON reply, and the workflow's XML. The
 * workflow instance is shared between setup and the tests, so any rewrite the server makes is
 * visible in the test.
 */
package fr.garbelia.myaawf.rest.workflow;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;

import example.ExampleHost;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.upgrade.UpgradeTasksTest;

/** POST workflows/upgrade, served by the example host over HTTP: the named upgrade tasks run over the named workflows. */
public class WorkflowUpgradeResourceTest {

    /**
     * Kept as a field so the failure test can verify afterwards that no workflow was saved.
     */
    private final WorkflowManager workflowManager = mock(WorkflowManager.class);
    /**
     * Parsed from UpgradeTasksTest.OLD_WORKFLOW. The mock returns this same object for "old", so
     * the server rewrites the instance the test inspects.
     */
    private JiraWorkflow workflow;
    private Server server;
    private String url;

    @Before
    public void startHost() throws Exception {
        PluginTestSupport.registerHostServices();
        ApplicationUser admin = mock(ApplicationUser.class);
        JiraAuthenticationContext authContext = mock(JiraAuthenticationContext.class);
        when(authContext.getUser()).thenReturn(admin);
        when(authContext.getI18nHelper()).thenReturn(new I18nBean());
        PluginPermissionManager permissions = mock(PluginPermissionManager.class);
        // The permission mock treats only the mocked user from the authentication context as an
        // administrator.
        when(permissions.isAdministrator(admin)).thenReturn(true);
        workflow = UpgradeTasksTest.workflow("old", UpgradeTasksTest.OLD_WORKFLOW);
        // Only "old" is stubbed. For "unknown" the mock returns Mockito's default null, which is
        // why the expected reply lists only "old".
        when(workflowManager.getWorkflow("old")).thenReturn(workflow);
        Plugin plugin = mock(Plugin.class);
        PluginAccessor pluginAccessor = mock(PluginAccessor.class);
        when(pluginAccessor.getPlugin(PluginTestSupport.PLUGIN_KEY)).thenReturn(plugin);
        ComponentClassManager classManager = mock(ComponentClassManager.class);
        // Instantiation of plugin classes is handed to PluginDescriptorLoader.create with the
        // call's first argument.
        when(classManager.newInstanceFromPlugin(any(), any())).thenAnswer(i -> PluginDescriptorLoader.create(i.getArgument(0)));
        ComponentAccessor.register(JiraAuthenticationContext.class, authContext);
        ComponentAccessor.register(ProjectManager.class, mock(ProjectManager.class));
        ComponentAccessor.register(PluginPermissionManager.class, permissions);
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(PluginAccessor.class, pluginAccessor);
        ComponentAccessor.register(ComponentClassManager.class, classManager);
        // Port 0 lets the server pick any free port. The port actually bound is read back from the
        // first connector on the next line.
        server = ExampleHost.start(PluginTestSupport.loadLicensedPlugin(), 0);
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rest/myaawf/1.0/workflows/upgrade";
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    /**
     * Writes the body by hand, joining the class names with "\",\"". For example, names a and b
     * give "upgradeClassNames":["a","b"]. The workflow names are always "old" and "unknown".
     */
    private HttpURLConnection post(String... upgradeClassNames) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Closing the stream completes the body before the caller asks for the response code.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"pluginKey\":\"" + PluginTestSupport.PLUGIN_KEY + "\",\"workflowNames\":[\"old\",\"unknown\"],\"upgradeClassNames\":[\""
                    + String.join("\",\"", upgradeClassNames) + "\"]}").getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void namedTasksRunOverTheKnownNamedWorkflows() throws Exception {
        // Snapshot taken before the request, so the expected XML below is derived from the same
        // serialisation.
        String before = UpgradeTasksTest.xml(workflow);
        HttpURLConnection c = post("fr.garbelia.myaawf.upgrade.UpgradeTask_003", "fr.garbelia.myaawf.upgrade.UpgradeTask_004");
        assertEquals(200, c.getResponseCode());
        // Expected reply: each task class maps to the list of workflows it processed. "unknown"
        // appears under neither task.
        Map<String, Object> performed = new HashMap<String, Object>();
        performed.put("fr.garbelia.myaawf.upgrade.UpgradeTask_003", Arrays.asList("old"));
        performed.put("fr.garbelia.myaawf.upgrade.UpgradeTask_004", Arrays.asList("old"));
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("pluginKey", PluginTestSupport.PLUGIN_KEY);
        expected.put("performedUpgrades", performed);
        // Reading the reply into a Map makes the comparison independent of the JSON key order.
        assertEquals(expected, new ObjectMapper().readValue(c.getInputStream(), Map.class));
        // Only tasks 003 and 004 run here. So only the condition and function prefixes change,
        // while the validator and the com.atlassian.jira.workflow.condition names keep their old
        // form.
        assertEquals(before.replace("com.minyaa.workflow.condition.", "fr.garbelia.myaawf.workflow.condition.")
                .replace("com.minyaa.workflow.function.", "fr.garbelia.myaawf.workflow.postfunction."), UpgradeTasksTest.xml(workflow));
    }

    @Test
    public void classThatIsNoWorkflowUpgradeTaskOrCannotBeLoadedFailsBeforeAnyWorkflowIsTouched() throws Exception {
        String before = UpgradeTasksTest.xml(workflow);
        // UpgradeTask_002 is the task that swaps services rather than rewriting workflows. The
        // valid 004 is listed first, yet the whole request fails with 500.
        assertEquals(500, post("fr.garbelia.myaawf.upgrade.UpgradeTask_004", "fr.garbelia.myaawf.upgrade.UpgradeTask_002").getResponseCode());
        // An unloadable class name listed before a valid task also yields 500.
        assertEquals(500, post("fr.garbelia.myaawf.upgrade.UpgradeTask_Unknown", "fr.garbelia.myaawf.upgrade.UpgradeTask_004").getResponseCode());
        // An unchanged descriptor and no save show that every named class is checked before any
        // workflow is processed.
        assertEquals(before, UpgradeTasksTest.xml(workflow));
        verify(workflowManager, never()).saveWorkflowWithoutAudit(any());
    }
}
