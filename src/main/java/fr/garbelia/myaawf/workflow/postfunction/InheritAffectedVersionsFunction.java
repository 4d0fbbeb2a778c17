/*
 * Copies the parent issue's affected versions onto the issue as the inheritFromParent step of
 * AInheritFromParentFunction, then raises the inherited storeModifiedFields and storeWithHistory
 * flags.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.FunctionProvider;

@SuppressWarnings("rawtypes")
public class InheritAffectedVersionsFunction extends AInheritFromParentFunction implements FunctionProvider
{
    
    @Override
    protected void inheritFromParent (final MutableIssue _issue, final Issue _parent)
    {
    	_issue.setAffectedVersions(_parent.getAffectedVersions());
    	
    	storeModifiedFields  = true;
        storeWithHistory = true;
    }
}
