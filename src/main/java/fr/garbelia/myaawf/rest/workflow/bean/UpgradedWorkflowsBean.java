/*
 * Holds the JSON result of an upgrade run: the plugin key and, per upgrade class name, the list of
 * workflow names it was applied to. The setter and the recording method return this, so
 * WorkflowUpgrader can chain calls on it.
 */
package fr.garbelia.myaawf.rest.workflow.bean;

import fr.garbelia.myaawf.json.JSONable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

public class UpgradedWorkflowsBean extends JSONable
{

    @XmlElement
    private String pluginKey;

    @XmlElement
    private Map<String, List<String>> performedUpgrades = new HashMap<String, List<String>>();

    @SuppressWarnings("unchecked")
    public UpgradedWorkflowsBean upgradePerformedOn(String _upgradeClassName, String _workflowName)
    {
        this.getWorkflowNamesPerUpgrades(_upgradeClassName).add(_workflowName);
        return this;
    }

    /**
     * Creates and stores an empty list on the first lookup of a class name, so a plain query also
     * adds that key to the output.
     */
    public List<String> getWorkflowNamesPerUpgrades(String _upgradeClassName)
    {
        List<String> workflowNames = performedUpgrades.get(_upgradeClassName);
        if (workflowNames == null)
        {
            workflowNames = new ArrayList<String>();
            performedUpgrades.put(_upgradeClassName, workflowNames);
        }
        return workflowNames;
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

    public UpgradedWorkflowsBean setPluginKey(String pluginKey)
    {
        this.pluginKey = pluginKey;
        return this;
    }
}
