package fr.garbelia.myaawf.autotransition;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.WorkflowManager;

/**
 * Component giving the transitioning post-functions and the auto-transition service their
 * auto-transition manager, built over the host's workflow services.
 */
public class DefaultAutoTransitionComponentAccessor
{
    private final AutoTransitionManager autoTransitionManager;

    public DefaultAutoTransitionComponentAccessor(final WorkflowManager _workflowManager, final JiraAuthenticationContext _authenticationContext)
    {
        this.autoTransitionManager = new AutoTransitionManager(_workflowManager, _authenticationContext);
    }

    public AutoTransitionManager getAutoTransitionManager()
    {
        return autoTransitionManager;
    }
}
