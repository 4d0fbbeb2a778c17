/*
 * Applies upgrade task classes, given by name, to named Jira workflows and records which task ran
 * on which workflow. upgradeWorkflows first has getWorkflowUpgradeTask check and instantiate every
 * task, using getUpgradeTask to build each one inside the given plugin through
 * ComponentClassManager. It then resolves the workflow names through WorkflowManager and runs
 * every task on every workflow. Each pair is recorded in an UpgradedWorkflowsBean, which is
 * returned. Both components are held from construction on, and no other state is shared between
 * calls.
 */
package fr.garbelia.myaawf.rest.workflow;

import com.garbelia.jira.upgrade.AbstractWorkflowUpgradeTask;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.rest.workflow.bean.UpgradedWorkflowsBean;
import fr.garbelia.myaawf.rest.workflow.bean.WorkflowUpgradeBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WorkflowUpgrader
{

    /**
     * Used only by getWorkflows, to turn names into workflow objects.
     */
    private WorkflowManager workflowManager;

    /**
     * Taken from ComponentAccessor in the constructor rather than passed in; getUpgradeTask uses
     * it to create task instances in a plugin's context.
     */
    private final ComponentClassManager componentClassManager;
    private Logger log = Logger.getLogger(WorkflowUpgrader.class);

    public WorkflowUpgrader(WorkflowManager _workflowManager)
    {
        componentClassManager = ComponentAccessor.getComponentOfType(ComponentClassManager.class);
        this.workflowManager = _workflowManager;
    }

    /**
     * Runs tasks in the outer loop, so with tasks A, B and workflows W1, W2 the order is A-W1,
     * A-W2, B-W1, B-W2. An exception thrown by migrateWorkflow leaves the earlier migrations in
     * place and returns no result.
     */
    @SuppressWarnings("unchecked")
    public UpgradedWorkflowsBean upgradeWorkflows(
            WorkflowUpgradeBean _worflowMigrationBean)
    {
        UpgradedWorkflowsBean result = null;
        log.warn("Starting to process migration for {0}", _worflowMigrationBean);
        // All task classes are loaded before any workflow is touched. A class that cannot be loaded
        // or is not an AbstractWorkflowUpgradeTask therefore throws IllegalArgumentException before
        // anything has been migrated.
        Collection<AbstractWorkflowUpgradeTask> workflowUpgradeTasks = getWorkflowUpgradeTask(
                _worflowMigrationBean.getUpgradeClassNames(), _worflowMigrationBean.getPluginKey());

        // Unknown names are dropped here, so with no matching workflow the loops do nothing and
        // the result carries only the plugin key.
        Collection<JiraWorkflow> workflows = getWorkflows(_worflowMigrationBean.getWorkflowNames());
        result = new UpgradedWorkflowsBean().setPluginKey(_worflowMigrationBean.getPluginKey());
        for (AbstractWorkflowUpgradeTask workflowUpgradeTask : workflowUpgradeTasks)
        {
            log.debug("Starting to process migration Key [{0}] Desc. [{1}] ", workflowUpgradeTask.getPluginKey(),
                    workflowUpgradeTask.getShortDescription());
            for (JiraWorkflow jiraWorkflow : workflows)
            {
                log.debug("Starting to process migration Key [{0}] for workflow [{1}]", workflowUpgradeTask
                        .getPluginKey(), jiraWorkflow.getName());
                workflowUpgradeTask.migrateWorkflow(jiraWorkflow);
                // Recorded under the runtime class name of the task, not its plugin key, once the
                // migration call has returned.
                result.upgradePerformedOn(workflowUpgradeTask.getClass().getName(), jiraWorkflow.getName());
                log.debug("Migration processed for Key [{0}] for workflow [{1}]", workflowUpgradeTask.getPluginKey(),
                        jiraWorkflow.getName());
            }
        }
        log.warn("Migration completed for {0}", _worflowMigrationBean);

        return result;
    }

    /**
     * Keeps the order of the given names, so the tasks later run in that order.
     */
    @SuppressWarnings("unchecked")
    private Collection<AbstractWorkflowUpgradeTask> getWorkflowUpgradeTask(List<String> upgradeClassNames,
            String _pluginKey)
    {
        Collection<AbstractWorkflowUpgradeTask> workflowUpgradeTaskes = new ArrayList<AbstractWorkflowUpgradeTask>();
        try
        {
            // A name that cannot be loaded fails the whole call, as a class of another kind does.
            for (String upgradeClassName : upgradeClassNames)
            {
                Class<?> loadedClass = ClassLoaderUtils.loadClass(upgradeClassName, this.getClass());
                // Checked before instantiation, so no object of an unrelated class is created.
                if (!AbstractWorkflowUpgradeTask.class.isAssignableFrom(loadedClass))
                {
                    throw new IllegalArgumentException("Class " + upgradeClassName + " is not a "
                            + AbstractWorkflowUpgradeTask.class.getName());
                }

                AbstractWorkflowUpgradeTask upgradeTask = (AbstractWorkflowUpgradeTask) getUpgradeTask(
                        upgradeClassName, _pluginKey);
                workflowUpgradeTaskes.add(upgradeTask);
            }
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an unchecked one, so upgradeWorkflows declares no
            // checked exceptions.
            throw new IllegalArgumentException(e);
        }
        return workflowUpgradeTaskes;
    }

    /**
     * Keeps the order of the names and any duplicates, so a name given twice is migrated and
     * recorded twice.
     */
    @SuppressWarnings("unchecked")
    private Collection<JiraWorkflow> getWorkflows(List<String> _workflowNames)
    {
        Collection<JiraWorkflow> workflows = new ArrayList<JiraWorkflow>();
        JiraWorkflow workflow = null;
        for (String workflowName : _workflowNames)
        {
            workflow = workflowManager.getWorkflow(workflowName);
            if (workflow != null)
            {
                workflows.add(workflow);
            }
        }
        return workflows;
    }

    /**
     * Loads the class through this class's loader, checks that it implements PluginUpgradeTask and
     * has the plugin found by key create the instance. If the class cannot be found, the stack
     * trace is printed and null is returned instead of an exception being thrown.
     */
    public PluginUpgradeTask getUpgradeTask(String _upgradeClassName, String _pluginKey)
    {
        PluginUpgradeTask upgradeTask = null;
        try
        {
            Class<? extends PluginUpgradeTask> upgradeClass = ClassLoaderUtils.loadClass(_upgradeClassName, this
                    .getClass());
            if (!PluginUpgradeTask.class.isAssignableFrom(upgradeClass))
            {
                throw new IllegalArgumentException("Class " + _upgradeClassName + " is not a "
                        + PluginUpgradeTask.class.getName());
            }
            Plugin plugin = ComponentAccessor.getPluginAccessor().getPlugin(_pluginKey);

            upgradeTask = this.componentClassManager.newInstanceFromPlugin(upgradeClass, plugin);
        }
        catch (ClassNotFoundException e1)
        {
            e1.printStackTrace();
        }
        return upgradeTask;
    }

}
