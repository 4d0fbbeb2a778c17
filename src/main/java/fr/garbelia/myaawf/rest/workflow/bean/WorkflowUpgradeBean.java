/*
 * Carries a workflow upgrade request from JSON: the plugin key that task instances are created in,
 * the workflow names and the task class names, which WorkflowUpgrader reads through the getters.
 */
package fr.garbelia.myaawf.rest.workflow.bean;

import fr.garbelia.myaawf.json.JSONable;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WorkflowUpgradeBean extends JSONable
{
    @XmlElement
    private String pluginKey;
    
    /**
     * Names that match no workflow are skipped, not rejected.
     */
    @XmlElement
    private List<String> workflowNames;
    
    /**
     * Each name must load and extend AbstractWorkflowUpgradeTask, or the whole request fails
     * before any workflow changes.
     */
    @XmlElement
    private List<String> upgradeClassNames;

    public List<String> getWorkflowNames()
    {
        return workflowNames;
    }

    public void setWorkflowNames(List<String> workflowNames)
    {
        this.workflowNames = workflowNames;
    }

    public List<String> getUpgradeClassNames()
    {
        return upgradeClassNames;
    }

    public void setUpgradeClassNames(List<String> upgradeClassNames)
    {
        this.upgradeClassNames = upgradeClassNames;
    }
    
    @Override
    public String toString()
    {
        return toJsonIgnore();
    }

    public String getPluginKey()
    {
        return pluginKey;
    }

    public void setPluginKey(String pluginKey)
    {
        this.pluginKey = pluginKey;
    }
}
