/*
 * Base post-function that copies versions from the transitioned issue to a set of linked issues
 * and reindexes each of them. Subclasses decide which versions to take, which issues count as
 * linked, and how one linked issue receives them. This class only fixes the order: license check,
 * init, collect, then apply per issue.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.version.VersionManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.workflow.factory.WorkflowFunctionsHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Propagate Version.
 * <p />
 */
public abstract class APropagateVersion extends ATransitionFunction implements FunctionProvider
{

    /**
     * Fetched from ComponentAccessor at construction for use by subclasses; this class itself
     * never reads it.
     */
    protected VersionManager versionManager;

    protected WorkflowFunctionsHelper wfHelper;

    public APropagateVersion()
    {
        this.versionManager = ComponentAccessor.getVersionManager();
        wfHelper = WorkflowFunctionsHelper.getInstance();
    }

    /**
     * Executes the post-function: the versions of the current issue are propagated to its linked issues, which are
     * then reindexed.
     */
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException
    {
        // Check License
        if (!ProductImpl.getInstance().isLicenseValid())
        {
            return;
        }

        init(transientVars, args, ps);

        propagateVersion();
    }

    protected void propagateVersion() throws WorkflowException
    {
        // Both collections are read once from the current issue before any linked issue is
        // changed.
        Collection versions = getVersions(getIssue());
        Collection linkedIssues = getLinkedIssues(getIssue());
        propagateVersion(versions, linkedIssues);
    }

    protected abstract Collection getVersions(Issue _issue);

    protected abstract Collection getLinkedIssues(Issue _issue);

    protected void propagateVersion(Collection _versions, Collection _linkedIssues) throws WorkflowException
    {
        Iterator it = _linkedIssues.iterator();
        while (it.hasNext())
        {
            // Subclasses must return MutableIssue instances from getLinkedIssues, otherwise this
            // cast throws ClassCastException.
            MutableIssue linkedIssue = (MutableIssue) it.next();
            propagateVersion(linkedIssue, _versions);
            // Each issue is reindexed right after its own update, so searches reflect the new
            // versions.
            wfHelper.reIndexIssue(linkedIssue);
        }
    }

    protected abstract void propagateVersion(MutableIssue linkedIssue, Collection versions);

}
