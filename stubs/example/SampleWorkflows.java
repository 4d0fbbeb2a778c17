// Stand-in for the host's (JIRA) workflow store and workflow service: in-memory workflows read from OSWorkflow XML files.
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.workflow.WorkflowService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

public class SampleWorkflows implements WorkflowService {

    private final Map<String, JiraWorkflow> workflows = new ConcurrentHashMap<String, JiraWorkflow>();

    private final String defaultName;

    /** Reads the workflow file under the name, which every project and issue type then uses. */
    public SampleWorkflows(String _name, String _file) throws Exception {
        defaultName = _name;
        try (InputStream in = new FileInputStream(_file)) {
            workflows.put(_name, new ConfigurableJiraWorkflow(_name, WorkflowLoader.load(in)));
        }
    }

    /** The host's workflow manager: the methods of this class of the same signature; no answer from the others. */
    public WorkflowManager asWorkflowManager() {
        return (WorkflowManager) Proxy.newProxyInstance(WorkflowManager.class.getClassLoader(), new Class<?>[] { WorkflowManager.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        try {
                            return SampleWorkflows.class.getMethod(method.getName(), method.getParameterTypes()).invoke(SampleWorkflows.this, args);
                        } catch (NoSuchMethodException e) {
                            return null;
                        }
                    }
                });
    }

    public JiraWorkflow getWorkflow(Issue issue) {
        return getWorkflow(defaultName);
    }

    public JiraWorkflow getWorkflow(Long projectId, String issueTypeId) {
        return getWorkflow(defaultName);
    }

    public JiraWorkflow getWorkflow(String name) {
        return workflows.get(name);
    }

    public Collection<JiraWorkflow> getWorkflows() {
        return workflows.values();
    }

    /** A copy of the live workflow, to edit and then save (OSWorkflow 2.7.0 writes common actions twice in XML: copied whole instead). */
    public JiraWorkflow getWorkflowClone(String name) {
        JiraWorkflow workflow = workflows.get(name);
        if (workflow == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(workflow.getDescriptor());
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return new ConfigurableJiraWorkflow(name, (WorkflowDescriptor) in.readObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot copy the workflow " + name, e);
        }
    }

    /** No drafts here. */
    public JiraWorkflow getDraftWorkflow(String parentWorkflowName) {
        return null;
    }

    /** Saves the workflow as the live one of its name. */
    public void updateWorkflow(JiraServiceContext jiraServiceContext, JiraWorkflow workflow) {
        workflows.put(workflow.getName(), workflow);
    }

    public void saveWorkflowWithoutAudit(JiraWorkflow workflow) {
        workflows.put(workflow.getName(), workflow);
    }
}
