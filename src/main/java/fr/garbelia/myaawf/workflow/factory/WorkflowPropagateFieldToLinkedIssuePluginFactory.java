/*
 * Exposes AWorkflowPropagateFieldToLinkedIssuePluginFactory as a workflow function factory
 * unchanged: the constructor hands the field, custom field and link type managers to the
 * superclass, and all other behaviour is inherited.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;

public class WorkflowPropagateFieldToLinkedIssuePluginFactory extends AWorkflowPropagateFieldToLinkedIssuePluginFactory implements WorkflowPluginFunctionFactory
{   
	
	public WorkflowPropagateFieldToLinkedIssuePluginFactory(FieldManager _fieldManager, CustomFieldManager _customfieldManager, IssueLinkTypeManager _issueLinkTypeManager)
	{
		super(_fieldManager, _customfieldManager, _issueLinkTypeManager);
	}
}
