/*
 * Supplies APropagateVersion with three pieces: an issue's affected versions as the values to
 * spread, its sub-tasks as the targets, and IssueFieldAccessor.updateIssueFieldAffectedVersion as
 * the write applied to each target.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.version.VersionManager;

import java.util.Collection;

public class PropagateAffectedVersionToSubTask extends APropagateVersion
{
    protected VersionManager    versionManager;

    protected SubTaskManager    subTaskManager;

    public PropagateAffectedVersionToSubTask()
    {
        super();
        // The version manager is fetched from ComponentAccessor here rather than passed to the
        // constructor.
        versionManager      = ComponentAccessor.getVersionManager();
    }

    @Override
    protected Collection getVersions(final Issue _issue)
    {
        return (_issue.getAffectedVersions());
    }
    
    @Override
    protected Collection getLinkedIssues(final Issue _issue)
    {
        return _issue.getSubTaskObjects();
    }

    @Override
    protected void propagateVersion(final MutableIssue issue, final Collection versions)
    {
        IssueFieldAccessor.updateIssueFieldAffectedVersion(issue, versions); 
    }
    
}
