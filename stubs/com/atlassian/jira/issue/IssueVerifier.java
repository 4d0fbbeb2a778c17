// Stand-in for the host's (JIRA) check that an issue can be migrated with a status mapping.
package com.atlassian.jira.issue;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.Map;

public class IssueVerifier {

    /** An error when the mapping gives no target status for the issue's current status. */
    public ErrorCollection verifyIssue(Issue issue, Map<String, String> workflowMigrationMapping, boolean checkWorkflowIntegrity) {
        ErrorCollection errors = new SimpleErrorCollection();
        String statusId = issue.getStatusObject().getId();
        if (workflowMigrationMapping.get(statusId) == null) {
            errors.addErrorMessage("No target status for status " + statusId + " of issue " + issue.getKey());
        }
        return errors;
    }
}
