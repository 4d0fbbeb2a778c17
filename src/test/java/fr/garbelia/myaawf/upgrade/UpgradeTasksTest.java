/*
 * Loads the licensed plugin against mocked WorkflowManager, ServiceManager, ServiceConfigStore and
 * OfBizDelegator. Upgrade tasks are then created by module key through PluginDescriptorLoader and
 * run as SAL PluginUpgradeTasks. The workflow tasks 001, 003 and 004 run over OLD_WORKFLOW: the
 * resulting XML must equal the original with package prefixes replaced, and the number of saves is
 * verified. Task 002 runs over mocked services whose configuration rows and property sets are
 * built by the service helper. The static workflow and xml helpers are also used by
 * WorkflowUpgradeResourceTest.
 */
package fr.garbelia.myaawf.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.ofbiz.core.entity.GenericValue;

import com.atlassian.core.ofbiz.util.OFBizPropertyUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.service.JiraServiceContainer;
import com.atlassian.jira.service.ServiceConfigStore;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.opensymphony.workflow.loader.WorkflowLoader;

import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.autotransition.service.AutoTransitionService;

/** The upgrade tasks, as SAL runs them: every workflow's old class names rewritten and saved; the old auto-transition services swapped. */
public class UpgradeTasksTest {

    /** Old names of UpgradeTask_001, _003 and _004: a validator, functions, conditions nested in a group. */
    public static final String OLD_WORKFLOW = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE workflow PUBLIC \"-//OpenSymphony Group//DTD OSWorkflow 2.7//EN\" \"http://www.opensymphony.com/osworkflow/workflow_2_7.dtd\">\n"
            + "<workflow><initial-actions><action id=\"1\" name=\"Create\">"
            + "<validators><validator type=\"class\"><arg name=\"class.name\">com.atlassian.jira.workflow.validator.ResolutionCommentValidator</arg></validator></validators>"
            + "<results><unconditional-result old-status=\"Finished\" status=\"Open\" step=\"1\"><post-functions>"
            + "<function type=\"class\"><arg name=\"class.name\">com.minyaa.workflow.function.MoveIssueFunction</arg></function>"
            + "<function type=\"class\"><arg name=\"class.name\">com.atlassian.jira.workflow.function.issue.UpdateIssueStatusFunction</arg></function>"
            + "</post-functions></unconditional-result></results></action></initial-actions>"
            + "<steps><step id=\"1\" name=\"Open\"><actions><action id=\"2\" name=\"Close\"><restrict-to><conditions type=\"AND\">"
            + "<conditions type=\"OR\">"
            + "<condition type=\"class\"><arg name=\"class.name\">com.minyaa.workflow.condition.FlagCondition</arg></condition>"
            + "<condition type=\"class\"><arg name=\"class.name\">com.atlassian.jira.workflow.condition.AllowLeader</arg></condition>"
            + "</conditions>"
            + "<condition type=\"class\"><arg name=\"class.name\">com.minyaa.workflow.condition.ProjectCondition</arg></condition>"
            + "</conditions></restrict-to>"
            + "<results><unconditional-result old-status=\"Finished\" status=\"Closed\" step=\"1\"/></results>"
            + "</action></actions></step></steps></workflow>";

    private final WorkflowManager workflowManager = mock(WorkflowManager.class);
    private final ServiceManager serviceManager = mock(ServiceManager.class);
    private final ServiceConfigStore serviceConfigStore = mock(ServiceConfigStore.class);
    private final OfBizDelegator ofBizDelegator = mock(OfBizDelegator.class);
    /**
     * Kept to create each upgrade task module by its key.
     */
    private PluginDescriptorLoader loader;

    @Before
    public void loadPlugin() {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(PluginAccessor.class, mock(PluginAccessor.class));
        ComponentAccessor.register(ServiceManager.class, serviceManager);
        ComponentAccessor.register(ServiceConfigStore.class, serviceConfigStore);
        ComponentAccessor.register(OfBizDelegator.class, ofBizDelegator);
        loader = PluginTestSupport.loadLicensedPlugin();
    }

    /**
     * Parses the XML with OSWorkflow's WorkflowLoader and wraps the descriptor in a
     * ConfigurableJiraWorkflow, so tasks work on a real descriptor.
     */
    public static ConfigurableJiraWorkflow workflow(String _name, String _xml) throws Exception {
        return new ConfigurableJiraWorkflow(_name, WorkflowLoader.load(new ByteArrayInputStream(_xml.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Serialises the descriptor at indent 0. Tests compare two outputs of this method, never the
     * hand-written source, so the formatting of OLD_WORKFLOW does not matter.
     */
    public static String xml(JiraWorkflow _workflow) {
        StringWriter out = new StringWriter();
        _workflow.getDescriptor().writeXML(new PrintWriter(out), 0);
        return out.toString();
    }

    @Test
    public void tasksRewriteEveryWorkflowsOldClassNamesAndSaveIt() throws Exception {
        JiraWorkflow workflow = workflow("old", OLD_WORKFLOW);
        // Expected XML is taken before any task runs, then four prefixes are replaced: the
        // validator, the two old plugin packages, and the host condition package.
        String expected = xml(workflow).replace("com.atlassian.jira.workflow.validator.", "fr.garbelia.myaawf.workflow.validator.")
                .replace("com.minyaa.workflow.function.", "fr.garbelia.myaawf.workflow.postfunction.")
                .replace("com.minyaa.workflow.condition.", "fr.garbelia.myaawf.workflow.condition.")
                .replace("com.atlassian.jira.workflow.condition.", "fr.garbelia.myaawf.workflow.condition.");
        when(workflowManager.getWorkflows()).thenReturn(Collections.singletonList(workflow));
        // The key is "upgradeTask00" plus the number, so 3 gives "upgradeTask003". Each task must
        // report the plugin key and that number as its build number, and return null from
        // doUpgrade.
        for (int buildNumber : new int[] { 1, 3, 4 }) {
            PluginUpgradeTask task = (PluginUpgradeTask) loader.createModule("upgradeTask00" + buildNumber);
            assertEquals(PluginTestSupport.PLUGIN_KEY, task.getPluginKey());
            assertEquals(buildNumber, task.getBuildNumber());
            assertNull(task.doUpgrade());
        }
        // the host's own function, not in the mappings, stays
        assertEquals(expected, xml(workflow));
        // Three saves of the same workflow, one for each task run.
        verify(workflowManager, times(3)).saveWorkflowWithoutAudit(workflow);
    }

    @Test
    public void workflowWithNothingToRewriteIsLeftUnsaved() throws Exception {
        // Old plugin names are already replaced by the plugin's own packages, and the host
        // validator and condition prefixes by "x.", so task 001 finds nothing mapped.
        JiraWorkflow workflow = workflow("own", OLD_WORKFLOW.replace("com.minyaa.", "fr.garbelia.myaawf.").replace("com.atlassian.jira.workflow.validator.", "x.")
                .replace("com.atlassian.jira.workflow.condition.", "x."));
        String before = xml(workflow);
        when(workflowManager.getWorkflows()).thenReturn(Collections.singletonList(workflow));
        ((PluginUpgradeTask) loader.createModule("upgradeTask001")).doUpgrade();
        assertEquals(before, xml(workflow));
        // A workflow with nothing rewritten is not saved.
        verify(workflowManager, never()).saveWorkflowWithoutAudit(any());
    }

    /** A registered service of the class, its configuration row holding the fields, its parameters in the row's property set. */
    private JiraServiceContainer service(long _id, String _class, Map<String, Object> _row, String... _params) {
        JiraServiceContainer service = mock(JiraServiceContainer.class);
        when(service.getId()).thenReturn(_id);
        when(service.getServiceClass()).thenReturn(_class);
        // The id is written into the row as well, so the row served for the lookup by id carries
        // it.
        _row.put("id", _id);
        GenericValue row = new GenericValue("ServiceConfig", _row);
        when(ofBizDelegator.findByAnd("ServiceConfig", Collections.singletonMap("id", _id))).thenReturn(Collections.singletonList(row));
        // _params are read as name and value pairs and must come in an even count. For example,
        // "jql", "status = Open" becomes the string property jql.
        for (int i = 0; i < _params.length; i += 2) {
            OFBizPropertyUtils.getPropertySet(row).setString(_params[i], _params[i + 1]);
        }
        return service;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oldAutoTransitionServicesAreSwappedKeepingNameScheduleAndParameters() throws Exception {
        // Class name that marks the services to be replaced.
        String old = "com.atlassian.jira.service.AutoTransitionService";
        // One service is scheduled by a cron expression, the other by an interval in milliseconds:
        // 2 × 3600000 = 7200000, that is two hours.
        Map<String, Object> cron = new HashMap<String, Object>();
        cron.put("name", "Nightly");
        cron.put("cronExpression", "0 0 2 * * ?");
        Map<String, Object> interval = new HashMap<String, Object>();
        interval.put("name", "Every two hours");
        interval.put("time", 2 * 3600000L);
        // The mail queue service has a different class and must be left alone.
        List<JiraServiceContainer> services = Arrays.asList(service(10L, old, cron, "jql", "status = Open"),
                service(11L, "com.atlassian.jira.service.services.mail.MailQueueService", new HashMap<String, Object>()),
                service(12L, old, interval));
        when(serviceConfigStore.getAllServiceConfigs()).thenReturn(services);
        JiraServiceContainer added = mock(JiraServiceContainer.class);
        when(added.getId()).thenReturn(20L);
        // Every added service comes back as the mock with id 20, so the edit carrying the
        // parameters is expected on id 20.
        when(serviceManager.addService(anyString(), anyString(), anyString())).thenReturn(added);
        PluginUpgradeTask task = (PluginUpgradeTask) loader.createModule("upgradeTask002");
        assertEquals(2, task.getBuildNumber());
        assertNull(task.doUpgrade());

        ArgumentCaptor<Map<String, String[]>> params = ArgumentCaptor.forClass(Map.class);
        // The name and cron expression are carried over unchanged, and the jql parameter arrives
        // as a one-element array.
        verify(serviceManager).addService("Nightly", AutoTransitionService.class.getName(), "0 0 2 * * ?");
        verify(serviceManager).editService(eq(20L), eq("0 0 2 * * ?"), params.capture());
        assertArrayEquals(new String[] { "status = Open" }, params.getValue().get("jql"));
        ArgumentCaptor<String> converted = ArgumentCaptor.forClass(String.class);
        verify(serviceManager).addService(eq("Every two hours"), eq(AutoTransitionService.class.getName()), converted.capture());
        // The two-hour interval becomes a cron expression firing every second hour from hour 0 or
        // 1 at some minute, e.g. "0 15 1/2 * * ?".
        assertTrue(converted.getValue(), converted.getValue().matches("0 \\d+ [01]/2 \\* \\* \\?"));
        // Both old services are removed and the mail service is kept. refreshAll is called twice
        // in total.
        verify(serviceManager).removeService(10L);
        verify(serviceManager).removeService(12L);
        verify(serviceManager, never()).removeService(11L);
        verify(serviceManager, times(2)).refreshAll();
    }
}
