/*
 * Binds the hooks of APropagateVersion to fix versions: an issue's fix versions are the values
 * read, its sub-task objects are the targets, and each target is written through
 * IssueFieldAccessor.
 */
package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;

import java.util.Collection;

public class PropagateFixVersionToSubTask extends APropagateVersion {
    
    protected SubTaskManager subTaskManager;

    @Override
    protected Collection getVersions(Issue _issue) {
        return _issue.getFixVersions();
    }

    @Override
    protected Collection getLinkedIssues(Issue _issue) {
        return _issue.getSubTaskObjects();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void propagateVersion(MutableIssue issue, Collection versions) {
        IssueFieldAccessor.updateIssueFieldFixForVersion (issue, versions);
    }

}
