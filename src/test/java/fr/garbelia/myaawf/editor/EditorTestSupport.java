/*
 * Each instance registers mocks of the workflow manager, the workflow service, the authentication
 * context and the dynamic web-interface manager on top of the base host services. It then loads
 * the plug-in with a valid licence, so the plug-in's components are built over those mocks. The
 * fields have package access so that tests can stub or verify the mocks and reach the loader.
 */
package fr.garbelia.myaawf.editor;

import static org.mockito.Mockito.mock;

import java.io.FileInputStream;
import java.io.InputStream;

import com.atlassian.jira.bc.workflow.WorkflowService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import fr.garbelia.myaawf.PluginTestSupport;

/** Test-only: the editor's host services as mocks, the licensed plug-in, and the sample workflow. */
public final class EditorTestSupport {

    /**
     * The path is relative, so the sample is read from the directory the tests run in.
     */
    static final String SAMPLE = "stubs/example/sample-workflow.xml";

    WorkflowManager workflowManager = mock(WorkflowManager.class);
    WorkflowService workflowService = mock(WorkflowService.class);
    JiraAuthenticationContext authContext = mock(JiraAuthenticationContext.class);
    DynamicWebInterfaceManager webInterfaceManager = mock(DynamicWebInterfaceManager.class);
    PluginDescriptorLoader loader;

    EditorTestSupport() {
        PluginTestSupport.registerHostServices();
        ComponentAccessor.register(WorkflowManager.class, workflowManager);
        ComponentAccessor.register(WorkflowService.class, workflowService);
        ComponentAccessor.register(JiraAuthenticationContext.class, authContext);
        ComponentAccessor.register(DynamicWebInterfaceManager.class, webInterfaceManager);
        // The plug-in loads last, after every mock is registered, so components that need the
        // mocks find them.
        loader = PluginTestSupport.loadLicensedPlugin();
    }

    public static ConfigurableJiraWorkflow sample() throws Exception {
        // try-with-resources closes the stream even when parsing fails, and each call parses again
        // to give an independent descriptor.
        try (InputStream in = new FileInputStream(SAMPLE)) {
            WorkflowDescriptor descriptor = WorkflowLoader.load(in);
            return new ConfigurableJiraWorkflow("sample", descriptor);
        }
    }
}
