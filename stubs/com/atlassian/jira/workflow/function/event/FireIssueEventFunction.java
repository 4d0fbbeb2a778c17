// Stand-in for the host's (JIRA) post-function that dispatches an issue event of the type in arg
// "eventTypeId" for the issue in transient variable "issue".
package com.atlassian.jira.workflow.function.event;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.issue.Issue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

public class FireIssueEventFunction implements FunctionProvider {

    public void execute(Map transientVars, Map args, PropertySet ps) {
        Long eventTypeId = Long.valueOf(String.valueOf(args.get("eventTypeId")));
        ComponentAccessor.getComponent(IssueEventManager.class).dispatchEvent(eventTypeId, (Issue) transientVars.get("issue"), null, true);
    }
}
