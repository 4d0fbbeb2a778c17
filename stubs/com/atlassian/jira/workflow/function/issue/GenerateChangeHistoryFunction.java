// Stand-in for the host's (JIRA) post-function that stores the issue's modified fields with a change history.
package com.atlassian.jira.workflow.function.issue;

import java.util.Map;

import com.atlassian.jira.issue.MutableIssue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

public class GenerateChangeHistoryFunction implements FunctionProvider {

    public void execute(Map transientVars, Map args, PropertySet ps) {
        ((MutableIssue) transientVars.get("issue")).store();
    }
}
