/*
 * Copies the parent issue's priority onto the issue as the inheritFromParent step; unlike the
 * other inherit functions, it leaves the storeModifiedFields and storeWithHistory flags untouched.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.FunctionProvider;

@SuppressWarnings("rawtypes")
public class InheritPriorityFunction extends AInheritFromParentFunction implements FunctionProvider
{
    
    @Override
    protected void inheritFromParent (final MutableIssue _issue, final Issue _parent)
    {
    	_issue.setPriority(_parent.getPriority());
    }
}
