/*
 * Exposes AbstractWorkflowReachedDateConditionPluginFactory as a workflow condition factory
 * unchanged: the constructor passes the field and custom field managers to the superclass, which
 * supplies all behaviour.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.garbelia.jira.workflow.factory.AbstractWorkflowReachedDateConditionPluginFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;

public class WorkflowReachedDateConditionPluginFactory extends AbstractWorkflowReachedDateConditionPluginFactory implements WorkflowPluginConditionFactory 
{

	public WorkflowReachedDateConditionPluginFactory(FieldManager _fieldManager, CustomFieldManager _customFieldManager) 
	{
		super(_fieldManager, _customFieldManager);
	}
}
