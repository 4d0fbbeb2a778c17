// Stand-in for the host's (JIRA) post-function that stores the issue's changes with their change history.
package com.atlassian.jira.workflow.function.issue;

import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

public class GenerateChangeHistoryFunction implements FunctionProvider {

    public void execute(Map transientVars, Map args, PropertySet ps) {
        ((MutableIssue) transientVars.get("issue")).store();
    }
}
