/*
 * Builds the list of field classes that the propagation code treats as unsupported: custom fields,
 * time-tracking fields, identity fields, status and timestamp fields, and attachment, sub-task,
 * link, vote, comment and worklog system fields. The method is static and keeps no state. Each
 * call yields a fresh, mutable list of 23 entries that callers may change without affecting later
 * calls.
 */
package fr.garbelia.myaawf.workflow.helper;

import com.atlassian.jira.issue.fields.AggregateEstimateSystemField;
import com.atlassian.jira.issue.fields.AggregateOriginalEstimateSystemField;
import com.atlassian.jira.issue.fields.AggregateProgressBarSystemField;
import com.atlassian.jira.issue.fields.AggregateTimeSpentSystemField;
import com.atlassian.jira.issue.fields.AttachmentSystemField;
import com.atlassian.jira.issue.fields.CommentSystemField;
import com.atlassian.jira.issue.fields.CreatedSystemField;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.IssueLinksSystemField;
import com.atlassian.jira.issue.fields.IssueTypeSystemField;
import com.atlassian.jira.issue.fields.KeySystemField;
import com.atlassian.jira.issue.fields.OriginalEstimateSystemField;
import com.atlassian.jira.issue.fields.ProgressBarSystemField;
import com.atlassian.jira.issue.fields.ProjectSystemField;
import com.atlassian.jira.issue.fields.StatusSystemField;
import com.atlassian.jira.issue.fields.SubTaskSystemField;
import com.atlassian.jira.issue.fields.ThumbnailSystemField;
import com.atlassian.jira.issue.fields.TimeEstimateSystemField;
import com.atlassian.jira.issue.fields.TimeSpentSystemField;
import com.atlassian.jira.issue.fields.TimeTrackingSystemField;
import com.atlassian.jira.issue.fields.VotesSystemField;
import com.atlassian.jira.issue.fields.WorkRatioSystemField;
import com.atlassian.jira.issue.fields.WorklogSystemField;

import java.util.ArrayList;
import java.util.List;

public class WorkflowPropagateHelper
{
    public static List<Class> getUnsupportedFieldTypes()
    {
        // The variable is local and starts as null, so the check below is always true and the list
        // is rebuilt on every call rather than cached.
        List<Class> unsupportedFields = null;
        if (unsupportedFields == null)
        {
            unsupportedFields = new ArrayList<Class>();

            // CustomField is the only entry that is not a system field class.
            unsupportedFields.add(CustomField.class);

            // Original estimate, remaining estimate and time spent, the three time-tracking values
            // of the issue itself.
            unsupportedFields.add(OriginalEstimateSystemField.class);
            unsupportedFields.add(TimeEstimateSystemField.class);
            unsupportedFields.add(TimeSpentSystemField.class);

            unsupportedFields.add(TimeTrackingSystemField.class);
            unsupportedFields.add(ProgressBarSystemField.class);
            unsupportedFields.add(AggregateProgressBarSystemField.class);

            // The aggregate variants, which sum values over the issue and its sub-tasks, are
            // listed apart from the plain ones.
            unsupportedFields.add(AggregateTimeSpentSystemField.class);
            unsupportedFields.add(AggregateEstimateSystemField.class);
            unsupportedFields.add(AggregateOriginalEstimateSystemField.class);

            // Project and key identify the issue, so they are excluded along with issue type,
            // status, creation date and thumbnails below.
            unsupportedFields.add(ProjectSystemField.class);
            unsupportedFields.add(KeySystemField.class);

            unsupportedFields.add(IssueTypeSystemField.class);
            unsupportedFields.add(StatusSystemField.class);
            unsupportedFields.add(CreatedSystemField.class);
            unsupportedFields.add(ThumbnailSystemField.class);
            
            unsupportedFields.add(AttachmentSystemField.class);
            
            unsupportedFields.add(WorkRatioSystemField.class);
      
            unsupportedFields.add(SubTaskSystemField.class);
         
            unsupportedFields.add(IssueLinksSystemField.class);
            
            unsupportedFields.add(VotesSystemField.class);
            unsupportedFields.add(CommentSystemField.class);
            unsupportedFields.add(WorklogSystemField.class);

        }
        return unsupportedFields;
    }

}
