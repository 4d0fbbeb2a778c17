/*
 * Copies the parent issue's components onto the issue through CompatibilityHelper.setComponents as
 * the inheritFromParent step, then raises the inherited storeModifiedFields and storeWithHistory
 * flags, which are set even when the parent has no components.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.workflow.FunctionProvider;

import fr.garbelia.myaawf.issue.CompatibilityHelper;

@SuppressWarnings("rawtypes")
public class InheritComponentsFunction extends AInheritFromParentFunction implements FunctionProvider
{
    
    @Override
    protected void inheritFromParent (final MutableIssue _issue, final Issue _parent)
    {
    	CompatibilityHelper.setComponents(_issue, _parent.getComponents());
    	
    	storeModifiedFields  = true;
        storeWithHistory = true;
    }
}
