package fr.garbelia.myaawf.workflow;

/**
 * Constants declared here hide any same-named ones inherited from the parent interface. The
 * lookups in DefaultMinyaaWorkflowManager use these values, so workflow XML must use the "minyaa."
 * keys. Operation ids are stored as strings of whole numbers. They are compared to an operation
 * id's string form and parsed by getOperationId as a Long.
 */
public interface JiraWorkflowMetaAttributes extends com.garbelia.jira.workflow.JiraWorkflowMetaAttributes
{

    /**
     * Meta-attribute used to specify the id of the screen used to 'render' the associated step or action.
     */
    String JIRA_META_ATTRIBUTE_SCREEN_ID = "jira.fieldscreen.id";

    /**
     * Meta-attribute used to specify the id of the JIRA operation associated with the given
     * {@link com.opensymphony.workflow.loader.ActionDescriptor} child element.
     */
    String JIRA_META_ATTRIBUTE_OPERATION_ID = "minyaa.jira.operation.id";

    /**
     * Meta-attribute used to specify the name of the JIRA operation associated with the given
     * {@link com.opensymphony.workflow.loader.ActionDescriptor} child element.
     */
    String JIRA_META_ATTRIBUTE_OPERATION_NAME = "minyaa.jira.operation.name";

    /**
     * Meta-attribute used to specify whether or not a JIRA issue may be deleted.
     * This meta-attribute may appear in {@link com.opensymphony.workflow.loader.StepDescriptor} 
     * or {@link com.opensymphony.workflow.loader.ActionDescriptor} elements.
     */
    String JIRA_META_ATTRIBUTE_DELETE_ISSUE = "minyaa.jira.issue.deletable";

    /**
     * Meta-attribute used to specify whether or not a JIRA issue may have work performed on it.
     * This meta-attribute may appear in {@link com.opensymphony.workflow.loader.StepDescriptor} 
     * or {@link com.opensymphony.workflow.loader.ActionDescriptor} elements.
     */
    String JIRA_META_ATTRIBUTE_WORKABLE_ISSUE = "minyaa.jira.issue.workable";

    /**
     * Meta-attribute used to specify whether or not the user *must* select a worklog type 
     * when logging work against an issue.
     */
    String JIRA_META_ATTRIBUTE_WORKLOGTYPE_REQUIRED = "minyaa.jira.issue.worklogtype.required";

    /**
     * Meta-attribute used to specify the comma-separated list of allowed worklogtypes *for this particular step or action*.
     */
    String JIRA_META_ATTRIBUTE_WORKLOGTYPE_ALLOWED = "minyaa.jira.issue.worklogtype.allowed";

}
