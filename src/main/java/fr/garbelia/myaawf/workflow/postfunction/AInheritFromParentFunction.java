/*
 * Base post-function that, when the transitioned issue has a parent, lets a subclass copy values
 * from the parent through inheritFromParent and then stores the issue. Execution runs a license
 * check, then init, then a check that the issue already exists. Subclasses can set the two flags
 * to also persist modified fields, with history only when an original issue is available.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

import java.util.Map;

/**
 * Inherit from Parent.
 * <p />
 */
public abstract class AInheritFromParentFunction extends ATransitionFunction implements FunctionProvider
{
    protected WorkflowFunctionsHelper wfHelper;
    /**
     * Both flags start false and are meant to be set by subclasses; storeWithHistory only matters
     * when storeModifiedFields is true.
     */
    protected boolean storeModifiedFields;
    protected boolean storeWithHistory;

    public AInheritFromParentFunction()
    {
        wfHelper = WorkflowFunctionsHelper.getInstance();
        storeModifiedFields = false;
        storeWithHistory = false;
    }

    /**
     * Executes the post-function. When the issue has a parent, values are inherited from the parent and the issue is
     * stored.
     */
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException
    {
        // disable when license is invalid
        if (!ProductImpl.getInstance().isLicenseValid())
        {
            return;
        }
        
        init(transientVars, args, ps);
        assertIssueIsCreated();

        // get the parent issue
        Issue parent = getIssue().getParentObject();
        if (parent != null)
        {
            inheritFromParent(getIssue(), parent);
            // The issue is stored before the optional field store below, whichever path that store
            // takes.
            getIssue().store();
            if (storeModifiedFields)
            {
                // History needs the original issue to compare against; without one, the plain
                // store is used even if history was requested.
                if (storeWithHistory && hasOriginalIssue())
                {
                    wfHelper.storeModifiedFields(transientVars, args, ps);
                }
                else
                {
                    wfHelper.storeModifiedFieldsWithoutHistory(getIssue());
                }
            }
        }
    }

    private void assertIssueIsCreated() throws WorkflowException
    {
        if (!getIssue().isCreated())
        {
            throw new WorkflowException("The post-function " + this.getClass().getName() + " has to be on a already created Issue. Check Post-function sequence in order to have Create Issue post-function before.");
        }
    }

    protected abstract void inheritFromParent(MutableIssue mutableIssue, Issue parent);

}
