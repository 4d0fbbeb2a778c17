/*
 * Restricts the inherited custom-field propagation to the issue's sub-tasks and reports itself as
 * not recursive.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.atlassian.jira.issue.Issue;

import java.util.Collection;

public class PropagateCustomFieldToSubTask extends PropagateFieldToLinkedIssues
{
	protected Collection getLinkedIssues(final Issue _issue)
    {
        return _issue.getSubTaskObjects();
    }
	
	@Override
	public boolean isRecursive ()
	{
		return false;
	}
}
