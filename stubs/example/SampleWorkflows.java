// Stand-in for the host's (JIRA) workflow store and workflow service: in-memory workflows read from OSWorkflow XML files.
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.workflow.WorkflowService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

public class SampleWorkflows implements WorkflowManager, WorkflowService {

    private final Map<String, JiraWorkflow> workflows = new ConcurrentHashMap<String, JiraWorkflow>();

    private final String defaultName;

    /** Reads the workflow file under the name, which every project and issue type then uses. */
    public SampleWorkflows(String _name, String _file) throws Exception {
        defaultName = _name;
        try (InputStream in = new FileInputStream(_file)) {
            workflows.put(_name, new ConfigurableJiraWorkflow(_name, WorkflowLoader.load(in)));
        }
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

    public Workflow makeWorkflow(String userName) {
        throw new UnsupportedOperationException("The example host runs no workflow engine");
    }

    /** Saves the workflow as the live one of its name. */
    public void updateWorkflow(JiraServiceContext jiraServiceContext, JiraWorkflow workflow) {
        workflows.put(workflow.getName(), workflow);
    }
}
