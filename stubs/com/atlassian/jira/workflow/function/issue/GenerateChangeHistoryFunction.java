// Stand-in for the host's (JIRA) post-function that stores the issue's modified fields with change
// history: each modified orderable field is written, its change is handed on in "changeItems", and the
// modified fields are reset.
package com.atlassian.jira.workflow.function.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateChangeHistoryFunction implements FunctionProvider {

    public void execute(Map transientVars, Map args, PropertySet ps) {
        MutableIssue issue = (MutableIssue) transientVars.get("issue");
        FieldManager fieldManager = ComponentAccessor.getFieldManager();
        Map<String, ModifiedValue> changeItems = new LinkedHashMap<String, ModifiedValue>();
        for (Map.Entry<String, ModifiedValue> modified : issue.getModifiedFields().entrySet()) {
            if (fieldManager.isOrderableField(modified.getKey())) {
                fieldManager.getOrderableField(modified.getKey()).createValue(issue, modified.getValue().getNewValue());
                changeItems.put(modified.getKey(), modified.getValue());
            }
        }
        issue.resetModifiedFields();
        transientVars.put("changeItems", changeItems);
    }
}
