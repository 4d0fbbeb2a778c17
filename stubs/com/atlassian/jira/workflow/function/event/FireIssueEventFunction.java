// Stand-in for the host's (JIRA) post-function that fires the issue event named by arg "eventTypeId".
package com.atlassian.jira.workflow.function.event;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEventBundleFactory;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.workflow.WorkflowUtil;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class FireIssueEventFunction implements FunctionProvider {

    public void execute(Map transientVars, Map args, PropertySet ps) {
        Object eventTypeId = args.get("eventTypeId");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("eventsource", "workflow");
        IssueEventBundleFactory factory = ComponentAccessor.getComponent(IssueEventBundleFactory.class);
        ComponentAccessor.getComponent(IssueEventManager.class).dispatchEvent(factory.createWorkflowEventBundle(
                Long.valueOf(eventTypeId.toString()), (Issue) transientVars.get("issue"), WorkflowUtil.getCallerUser(transientVars),
                (Comment) transientVars.get("commentValue"), (GenericValue) transientVars.get("changeGroup"), params, true,
                (String) transientVars.get("originalAssigneeId")));
    }
}
