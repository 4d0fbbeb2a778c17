// Stand-in for the host's (JIRA) post-function that fires the event of arg "eventTypeId" for the issue.
package com.atlassian.jira.workflow.function.event;

import java.util.Map;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

public class FireIssueEventFunction implements FunctionProvider {

    public void execute(Map transientVars, Map args, PropertySet ps) {
        ComponentAccessor.getComponent(EventPublisher.class).publish(new Object[] { args.get("eventTypeId"), transientVars.get("issue") });
    }
}
