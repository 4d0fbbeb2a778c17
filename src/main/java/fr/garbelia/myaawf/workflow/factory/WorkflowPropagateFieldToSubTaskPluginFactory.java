package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;

import java.util.ArrayList;
import java.util.Collection;

public class WorkflowPropagateFieldToSubTaskPluginFactory extends AWorkflowPropagateFieldToLinkedIssuePluginFactory implements WorkflowPluginFunctionFactory
{

    public WorkflowPropagateFieldToSubTaskPluginFactory(FieldManager _fieldManager, CustomFieldManager _customfieldManager, IssueLinkTypeManager _issueLinkTypeManager)
	{
		super(_fieldManager, _customfieldManager, _issueLinkTypeManager);
	}
	
    /**
     * Restricts the offered link types to those styled "jira_subtask", the style JIRA gives the
     * parent-to-subtask link. They are copied, since the caller turns the collection into items in place.
     */
    @Override
    public Collection getLinkTypes()
    {
        return new ArrayList(this.getIssueLinkTypeManager().getIssueLinkTypesByStyle("jira_subtask"));
    }
}
