// Stand-in for the maker's base of workflow functions: reads the transitioning issue out of the transient variables.
package com.garbelia.jira.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.logger.Logger;

import java.util.Map;

public abstract class ATransitionFunction {

    protected final Logger log = Logger.getLogger(getClass());

    private MutableIssue issue;

    public void init(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        issue = (MutableIssue) transientVars.get("issue");
    }

    public MutableIssue getIssue() {
        return issue;
    }

    /** The user making the transition: the logged-in user. */
    public ApplicationUser getRemoteApplicationUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }
}
