/*
 * Moves one Jira issue, with its sub-tasks, to another project or issue type for a user. The
 * caller sets the target project and issue type, and optionally a status, on the MoveIssueBean,
 * then calls moveIssue. moveIssue validates, maps statuses, adapts fields and finally performs the
 * stored move, and it skips each later step once errors exist. The steps share instance state: the
 * pre-move snapshot, the mutable target issue, the per-call error collection and the
 * MoveIssueBean, which carries field values, sub-task status choices and the updated issue. The
 * last step stores the issue, writes history, moves attachments, migrates workflows and dispatches
 * events, then repeats this for each sub-task.
 */
package fr.garbelia.myaawf.issue.mover.bean;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.issue.IssueEventBundle;
import com.atlassian.jira.event.issue.IssueEventBundleFactory;
import com.atlassian.jira.event.issue.IssueEventManager;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.IssueVerifier;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.history.ChangeLogUtils;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.security.IssueSecurityHelper;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.issue.util.transformers.IssueChangeHolderTransformer;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.web.bean.MoveIssueBean;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowException;
import com.atlassian.jira.workflow.WorkflowManager;
import com.google.common.collect.Lists;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.issue.CompatibilityHelper;
import fr.garbelia.myaawf.issue.mover.helper.IssueMoveManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

import webwork.action.ActionContext;

/**
 * Keeps per-move state in instance fields, which moveIssue overwrites at the start of each call,
 * except the cached project.
 */
public class IssueMoveBean {
   
    protected final Logger log = Logger.getLogger(IssueMoveBean.class);

    /**
     * Prefix of the status-choice keys and request parameter names. getPrefixTaskStatusId builds
     * them as prefix plus sub-task type id, an underscore and status id, so type 5 with status 3
     * gives subtaskstatus_5_3.
     */
    public static final String SUBTASK_STATUS_PREFIX = "subtaskstatus_";
    /**
     * Prefix of field-values-holder keys whose value is the new issue type id for sub-tasks of the
     * suffixed type; getPrefixIssueTypeId("5") gives subtaskissuetype_5. When the key is absent,
     * the sub-task keeps its type.
     */
    private static final String SUBTASK_ISSUETYPE_PREFIX = "subtaskissuetype_";
    /**
     * Source of every other manager reference below, copied by initManager; it also answers
     * project-permission checks and records moved issue keys.
     */
    protected IssueMoveManager issueMoveManager;
    protected ConstantsManager constantsManager;
    protected ProjectManager projectManager;
    protected PermissionManager permissionManager;
    protected IssueFactory issueFactory;
    protected FieldManager fieldManager;
    protected WorkflowManager workflowManager;
    protected SubTaskManager subTaskManager;
    protected IssueSecurityHelper issueSecurityHelper;
    protected IssueManager issueManager;
    protected FieldLayoutManager fieldLayoutManager;
    protected AttachmentManager attachmentManager;
    protected IssueEventManager issueEventManager;
    protected IssueEventBundleFactory issueEventBundleFactory;
    /**
     * Not filled by initManager; getApplicationProperties fetches it lazily from ComponentAccessor
     * on first use.
     */
    protected ApplicationProperties applicationProperties;

    /**
     * Carries the move request between steps: target project, issue type and status, the field
     * values holder, the layout items needing a move, removed fields, the updated issue and the
     * sub-task status map. This class reads the target project and issue type but never sets them,
     * so the caller must set them before moveIssue.
     */
    private MoveIssueBean moveIssueBean;
    /**
     * Project of the original issue, cached by getProject on its first lookup and not reset by
     * moveIssue.
     */
    private Project project;
    
    /**
     * Snapshot of the issue before the move, rebuilt in moveIssue from the target issue's
     * GenericValue; getIssueObject and getIssue read from it.
     */
    private Issue originalIssue;
    
    private ApplicationUser remoteUser;
    
    private I18nHelper i18nBean;
    
    /**
     * Created fresh on each moveIssue call. Every step appends to it, and later steps run only
     * while it is empty.
     */
    private ErrorCollection errors;
    
    /**
     * Mutable issue that updateFields changes. It is then handed to confirmMove through the
     * MoveIssueBean as the updated issue.
     */
    private MutableIssue targetIssue;
    private MutableIssue movedIssue;
    
    
    /**
     * Copies the manager references exposed by the move manager into fields, so the rest of the
     * class reads them directly or through the getters. Everything else depends on these fields,
     * which is why the constructor calls this first.
     */
    protected void initManager(IssueMoveManager _issueMoveManager) {
    	this.issueMoveManager = _issueMoveManager;
    	this.constantsManager = issueMoveManager.getConstantsManager();
    	this.projectManager = issueMoveManager.getProjectManager();
    	this.permissionManager = issueMoveManager.getPermissionManager();
    	this.issueFactory = issueMoveManager.getIssueFactory();
    	this.fieldManager = issueMoveManager.getFieldManager();
    	this.workflowManager = issueMoveManager.getWorkflowManager();
    	this.subTaskManager = issueMoveManager.getSubTaskManager();
    	this.issueSecurityHelper = issueMoveManager.getIssueSecurityHelper();
    	this.issueManager = issueMoveManager.getIssueManager();
    	this.fieldLayoutManager = issueMoveManager.getFieldLayoutManager();
    	this.attachmentManager = issueMoveManager.getAttachmentManager();
    	this.issueEventBundleFactory = issueMoveManager.getIssueEventBundleFactory();
    	this.issueEventManager = issueMoveManager.getIssueEventManager();
    }

    public IssueMoveBean(IssueMoveManager _issueMoveManager) {
    	initManager(_issueMoveManager);
        // Created after initManager because MoveIssueBean needs the constants and project managers
        // that initManager sets.
        this.moveIssueBean = new MoveIssueBean(constantsManager, projectManager);
    }

    /**
     * Entry point. Resets the per-call state, then runs validateMove, updateWorkflow, updateFields
     * and confirmMove in that order, and skips each later step once errors exist. An exception
     * from any step is printed, its message is added to the errors, and it is rethrown unchanged.
     * Otherwise any accumulated errors are thrown together as one Exception whose text comes from
     * getErrorMessagesToString. A normal return therefore means no step recorded an error.
     */
    public void moveIssue(MutableIssue _targetIssue, ApplicationUser _user) throws Exception {
        this.targetIssue = _targetIssue;
        // A separate Issue built from the same GenericValue, so the pre-move values stay available
        // while the target issue is modified.
        this.originalIssue = issueFactory.getIssue(_targetIssue.getGenericValue());
        this.remoteUser = _user;
        this.i18nBean = new I18nBean(_user);
        this.errors = new SimpleErrorCollection();
        
        try {
            // Validate all
            validateMove();
            
            // Update Workflow
            if (!errors.hasAnyErrors()) {
            	updateWorkflow();
            }
            
            // Update Fields
            if (!errors.hasAnyErrors()) {
            	updateFields();
            }
            
            // Confirm move
            if (!errors.hasAnyErrors()) {
            	confirmMove();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	errors.addErrorMessage(e.getLocalizedMessage());
        	throw e;
        }
        
        if (errors.hasAnyErrors()) {
        	throw new Exception(getErrorMessagesToString(errors));
        }
        
    }
    
    /**
     * Joins field errors as "fieldId : message" lines, in the map's iteration order, followed by
     * the general messages, one per line. For example, a field error summary mapped to "required"
     * plus the message "No permission" give the line "summary : required" and then "No
     * permission", each ending in a newline.
     */
    private String getErrorMessagesToString(ErrorCollection _errorCollection) {
		Map errors = _errorCollection.getErrors();
		StringBuffer fieldErrorMsg = new StringBuffer();
		for (Iterator it = errors.keySet().iterator(); it.hasNext(); ) {
		   String fieldId = (String)it.next();
		   fieldErrorMsg.append(fieldId).append(" : ").append((String)errors.get(fieldId)).append("\n");
		}
		for (String errorMessage : _errorCollection.getErrorMessages() ) {
			fieldErrorMsg.append(errorMessage).append("\n");
		}
		return fieldErrorMsg.toString();
	}
    
    public MutableIssue getMovedIssue() {
		return movedIssue;
	}

    /**
     * Checks, in order, that the target issue type and project are valid for the issue and that
     * the move changes the project or the type. It then checks attachment and create permissions
     * in the target project. Failures are added to errors rather than thrown; an unexpected
     * exception is logged, recorded and rethrown.
     */
    protected void validateMove() throws Exception
    {
	        try
	        {
	            
	            // Validate all fields (only if the fields aren't in error),
	            // status and authorisation
	            if(!errors.hasAnyErrors())
	            {
	            	// A factory-made issue given only the target type and project, so the
	            	// issue-type and project fields can validate that combination without touching
	            	// the real issue.
	            	final MutableIssue issueObject = getIssueObject(null);
	                issueObject.setIssueTypeId(moveIssueBean.getTargetIssueType());
	                issueObject.setProjectId(moveIssueBean.getTargetPid());
	
	                fieldManager.getIssueTypeField().validateParams(moveIssueBean, errors, i18nBean, issueObject, null);
	                fieldManager.getProjectField().validateParams(moveIssueBean, errors, i18nBean, issueObject, null);
	
	                // ensure the issue is being moved
	                if(originalIssue.getLong("project").equals(moveIssueBean.getTargetPid()) &&
	                   originalIssue.getString("type").equals(moveIssueBean.getTargetIssueType()))
	                {
	                    // Rejected when both the project and the issue type are unchanged, so a
	                    // move that would only alter the status or fields fails here.
	                    errors.addErrorMessage(i18nBean.getText("move.issue.nochange"));
	                }
	            }
	            // Permission checks run only when the field validation above passed.
	            if (!errors.hasAnyErrors())
	            {
	                validateAttachmentMove();
	                validateCreateIssue();
	            }
	        }
	        catch(Exception e)
	        {
	            log.error("Exception: " + e, e);
	            errors.addErrorMessage("An exception occurred: " + e + ".");
	            throw e;
	        }
   }
    
    /**
     * Prepares the status mapping. The target status defaults to the current status, so a target
     * status id exists later even when none was chosen. For a parent issue with sub-tasks, the
     * sub-task target statuses chosen in the request are read into a map. That map is stored on
     * the MoveIssueBean and later used by confirmMove and migrateSubTask.
     */
    private void updateWorkflow() {
    	// Default the target status to the current status when none is set.
    	if (getMoveIssueBean().getTargetStatusId() == null) {
    		getMoveIssueBean().setTargetStatusId(getCurrentStatus().getId());
    	}

    	// turn the request into a workflow migration holder..
    	if (!isSubTask() && isHasSubTasks())
    	{
    		Map<String, String> subTaskTargetStatusHolder = new HashMap<String, String>();
    		populatesubTaskTargetStatusHolder(subTaskTargetStatusHolder);
    		getMoveIssueBean().setTaskTargetStatusHolder(subTaskTargetStatusHolder);
    	}
	}
    
    /**
     * Adapts the target issue's fields to the target layout. Unless the request parameter reset is
     * "true", it recomputes which visible target fields need a move and pre-fills values for those
     * shown; with reset set to "true", the items already on the MoveIssueBean are reused. It then
     * applies every such item and clears values of fields hidden in the target layout. The result
     * is stored on the MoveIssueBean as the updated issue for confirmMove.
     */
    private void updateFields() throws Exception{
    	MutableIssue targetIssue = getTargetIssueObject();
        // The recompute runs when reset is absent or holds anything other than the string "true".
        if (!ActionContext.getSingleValueParameters().containsKey("reset") || !"true".equals(ActionContext.getSingleValueParameters().get("reset")))
        {
        	Collection moveFieldLayoutItems = new LinkedList();
        	FieldLayout targetFieldLayout = getTargetFieldLayout();
            // Only fields visible for the target project and issue type are considered here;
            // hidden ones are handled after the update loop.
            Collection targetFieldLayoutItems = targetFieldLayout.getVisibleLayoutItems(getTargetProjectObject(), Lists.newArrayList(getTargetIssueTypeId()));
            for (Iterator iterator = targetFieldLayoutItems.iterator(); iterator.hasNext();)
            {
                FieldLayoutItem fieldLayoutItem = (FieldLayoutItem)iterator.next();
                OrderableField orderableField = fieldLayoutItem.getOrderableField();

                // exclude issuetype as its been selected already
                if (!"issuetype".equals(orderableField.getId()))
                {
                    // needsMove judges the original issue's value against the target issue and
                    // layout item. Only fields whose result is true are recorded.
                    if (orderableField.needsMove(EasyList.build(originalIssue), targetIssue, fieldLayoutItem).getResult())
                    {
                        // Values are pre-filled only for fields shown on the target issue, but
                        // every field needing a move goes into the list. Fields that are not shown
                        // are still updated below, using whatever values the holder already has
                        // for them.
                        if (orderableField.isShown(targetIssue))
                        {
                            orderableField.populateForMove(getMoveIssueBean().getFieldValuesHolder(), originalIssue, targetIssue);
                        }
                        moveFieldLayoutItems.add(fieldLayoutItem);
                    }
                }
            }
            getMoveIssueBean().setMoveFieldLayoutItems(moveFieldLayoutItems);
        }

        // Repeats the attachment-permission check. An error added here does not stop the field
        // updates below, but it keeps confirmMove from running.
        validateAttachmentMove();

        // Writes each collected field's value from the shared field values holder into the target
        // issue.
        Iterator iterator = getMoveFieldLayoutItems().iterator();
        while (iterator.hasNext())
        {
            FieldLayoutItem fieldLayoutItem = (FieldLayoutItem)iterator.next();
            OrderableField orderableField = fieldLayoutItem.getOrderableField();
            orderableField.updateIssue(fieldLayoutItem, targetIssue, getMoveIssueBean().getFieldValuesHolder());
        }
        
        Collection removedFields = new LinkedList();
        // Values of fields hidden in the target layout are removed from the target issue where
        // allowed; null entries and non-orderable fields are skipped.
        Collection targetHiddenFields = getTargetHiddenFields();
        for (Iterator iterator1 = targetHiddenFields.iterator(); iterator1.hasNext();)
        {
            Field field = (Field)iterator1.next();
            if (field != null)
            {
                FieldManager fieldManager = getFieldManager();
                if (fieldManager.isOrderableField(field))
                {
                    // Skip custom fields that are not in scope for the original issue.
                    boolean doValueCheck = isShouldCheckFieldValue(getIssueObject(), field);

                    OrderableField orderableFieldImpl = (OrderableField)field;
                    // Custom fields out of scope for the original project and type are left
                    // untouched. For the rest, a value is removed only if one is present and the
                    // field permits removal, and each removed field is recorded on the bean.
                    if (doValueCheck && orderableFieldImpl.hasValue(targetIssue) && orderableFieldImpl.canRemoveValueFromIssueObject(targetIssue))
                    {
                        orderableFieldImpl.removeValueFromIssueObject(targetIssue);
                        removedFields.add(orderableFieldImpl);
                    }
                }
            }
        }
        getMoveIssueBean().setRemovedFields(removedFields);
        getMoveIssueBean().setUpdatedIssue(targetIssue);
    }
    
    /**
     * Performs the actual move. It first checks that the stored issue still has the key held by
     * the updated issue. It then verifies that the parent's status and each sub-task's status map
     * onto the target workflows. With no errors, it migrates the workflow, assigns a new key and
     * moves attachments when the project changes, stores the issue, records history and an event,
     * and finally moves the sub-tasks.
     */
    private void confirmMove() throws Exception
    {
        // Reloaded from the database by id, so its key reflects the stored state, independent of
        // the in-memory updated issue.
        final MutableIssue originalIssueObject = getIssueManager().getIssueObject(getMoveIssueBean().getUpdatedIssue().getId());
        final MutableIssue updatedIssueObject = getMoveIssueBean().getUpdatedIssue();

        // check if the issue has been moved already
        if (!originalIssueObject.getKey().equals(updatedIssueObject.getKey()))
        {
            // A differing key means the stored issue has already moved since the updated issue was
            // loaded, and the move stops here.
            errors.addErrorMessage(i18nBean.getText("moveissue.error.already.moved", updatedIssueObject.getKey(), originalIssueObject.getKey()));
        }

		String newKey = null;
		Long newIssueNum = null;
        String originalWfId = null;
        if (!errors.hasAnyErrors())
        {
            // update the history data
            if (updatedIssueObject.getWorkflowId() != null)
            {
                // Kept as a string for the Workflow history item written by moveIssueDetails.
                originalWfId = updatedIssueObject.getWorkflowId().toString();
            }

            // Validate any target fields
            final IssueVerifier issueVerifier = new IssueVerifier();
            Map<String, String> workflowMigrationMapping = new HashMap<String, String>();
            // Maps the issue's current status to the chosen target status, for example status 1 to
            // 3, so the verifier checks that mapping.
            workflowMigrationMapping.put(updatedIssueObject.getStatusObject().getId(), getTargetStatusId());

            //validate the parent issue.
            com.atlassian.jira.util.ErrorCollection errorCollection = issueVerifier.verifyIssue(originalIssueObject, workflowMigrationMapping, true);

            //if there is a parent then validate the subtasks
            if (!updatedIssueObject.isSubTask() && !updatedIssueObject.getSubTaskObjects().isEmpty())
            {
                Collection<Issue> subTasks = updatedIssueObject.getSubTaskObjects();
                for (Issue subtask : subTasks)
                {
                    //reinit that mapping for each subtask.
                    workflowMigrationMapping.clear();
                    // For each sub-task the map holds only its own status. The status maps to
                    // itself when the target workflow of the sub-task's current type contains it;
                    // otherwise it maps to the status chosen in the holder built by
                    // populatesubTaskTargetStatusHolder.
                    String statusId = subtask.getStatusObject().getId();
                    String issueTypeId = subtask.getIssueTypeId(); 
                    if (isTaskStatusValid(issueTypeId, statusId))
                    {
                        workflowMigrationMapping.put(statusId, statusId);
                    }
                    else
                    {
                        // The lookup key uses the sub-task's new type when one was chosen, which
                        // matches the key under which populatesubTaskTargetStatusHolder stored the
                        // choice. For example, type 5 mapped to 7 with status 3 reads
                        // subtaskstatus_7_3. A missing choice maps the status to null.
                        String key = getPrefixIssueTypeId(issueTypeId);
                        String newIssueType = (String) getMoveIssueBean().getFieldValuesHolder().get(key);
                        if (newIssueType == null)
                        {
                            newIssueType = issueTypeId;
                        }
                        String subTaskTypeKey = getPrefixTaskStatusId(newIssueType, statusId);
                        Map<String, String> taskTargetStatusMap = getMoveIssueBean().getTaskTargetStatusHolder();
                        workflowMigrationMapping.put(statusId, taskTargetStatusMap.get(subTaskTypeKey));
                    }

                    // Sub-task errors are merged into the parent's collection, so they are all
                    // reported together.
                    errorCollection.addErrorCollection(issueVerifier.verifyIssue(subtask, workflowMigrationMapping, true));
                }
            }

            if (errorCollection != null)
            {
                if (errorCollection.hasAnyErrors())
                {
                    errors.addErrorCollection(errorCollection);
                }
            }
        }

        if (!errors.hasAnyErrors())
        {
            // The workflow is migrated only when the workflow for the original type in the
            // original project differs from the target one; see migrateIssueToWorkflow.
            migrateIssueToWorkflow(updatedIssueObject, getIssue().getString("type"),
                getWorkflowForType(getTargetPid(), getTargetIssueTypeId()), getTargetStatus());

            // True when the target project differs from the original issue's project. It drives
            // new-key allocation, attachment moving, the Project and Key history items and the
            // move event.
            final boolean issueProjectMoved = !getProject().equals(getTargetProjectObject());
            

            if (issueProjectMoved)
            {
                // A fresh number is reserved in the target project and combined with its key, so
                // key ABC and number 42 give ABC-42. Attachments move under the new key before the
                // issue is stored.
                newIssueNum = getNewIssueNum();
                newKey = getNewKey(newIssueNum);

                attachmentManager.moveAttachments(updatedIssueObject, newKey);
            }
            else
            {
                // Same project, so the key and number are kept.
                newKey = updatedIssueObject.getKey();
                newIssueNum = updatedIssueObject.getNumber();
            }

            updatedIssueObject.setUpdated(new Timestamp(System.currentTimeMillis()));
            // now, update the issue and the extra fields in the DB
            final IssueChangeHolder issueChangeHolder = moveIssueDetails(issueProjectMoved, updatedIssueObject, newKey, newIssueNum, originalWfId);
            
            if(issueProjectMoved)
            {
                // The old key is recorded only after moveIssueDetails has stored the issue in its
                // new project.
                issueMoveManager.recordMovedIssueKey(originalIssueObject);
            }
            // History compares the freshly loaded original with the stored updated issue, using
            // the change items collected in moveIssueDetails.
            GenericValue updateLog = ChangeLogUtils.createChangeGroup(getRemoteUser() , originalIssueObject.getGenericValue(), updatedIssueObject.getGenericValue(), issueChangeHolder.getChangeItems(), false);

            // finally, the move can be complete
            issueUpdate(updatedIssueObject, updateLog, issueChangeHolder);

            //Now need to go through subtasks and move these if neccessary.
            if (!updatedIssueObject.isSubTask() && !updatedIssueObject.getSubTaskObjects().isEmpty())
            {
                // Sub-tasks move after the parent is stored, each with its own number, history and
                // event.
                moveSubTasks(issueProjectMoved, updatedIssueObject);
            }
        }
    }

    
	/**
	 * Builds the sub-task status map from request parameters. For each sub-task type in use, and
	 * each of that type's statuses missing from the target workflow, it reads the parameter named
	 * after the original type and status. It stores the first value under a key built from the new
	 * type and status. Example: type 5 mapped to 7, invalid status 3 and parameter
	 * subtaskstatus_5_3 = [10] give subtaskstatus_7_3 mapped to 10. Statuses with no array-valued
	 * parameter are left out of the map.
	 */
	private void populatesubTaskTargetStatusHolder(Map<String, String> subTaskTargetStatusHolder) throws WorkflowException {
        final Map actionParameters = ActionContext.getParameters();
        final Collection<IssueType> subTaskTypesUsed = getSubTaskTypesUsed();
        for (IssueType subTaskType : subTaskTypesUsed)
        {
            if (subTaskType != null)
            {
            	String taskTypeId = subTaskType.getId();
                String key = getPrefixIssueTypeId(subTaskType.getId());
                String newIssueType = (String)getMoveIssueBean().getFieldValuesHolder().get(key);
                if (newIssueType == null)
                {
                    newIssueType = taskTypeId;
                }
                String subTaskTypeKey = null;
                String targetStatusId = null;
                // Invalid statuses are checked against the target workflow of the original type,
                // not the new one.
                Collection<Status> statuses = getTaskInvalidStatuses(taskTypeId);

                for (Status status : statuses)
                {
                    String statusId = status.getId();
                    subTaskTypeKey = getPrefixTaskStatusId(newIssueType, statusId);
                    String lookupSubTaskTypeKey = getPrefixTaskStatusId(subTaskType.getId(), statusId);
                    Object o = actionParameters.get(lookupSubTaskTypeKey);
                    if (o instanceof String[])
                    {
                        String[] strings = (String[]) o;
                        // Only the first value of a multi-valued parameter is used.
                        targetStatusId = strings[0];
                    }
                    else
                    {
                        continue;
                    }

                    subTaskTargetStatusHolder.put(subTaskTypeKey, targetStatusId);
                }
            }
        }
    }

    public String getCurrentIssueType()
    {
        return getIssue().getString("type");
    }

    /**
     * True when the workflow of the current type in the original project equals the workflow of
     * the given target type in the target project.
     */
    public boolean isWorkflowMatch(String currentIssueTypeId, String targetIssueTypeId)
    {
        return getWorkflowForType(getProject().getId(), currentIssueTypeId).equals(getWorkflowForType(getTargetPid(), targetIssueTypeId));
    }

    /**
     * Lazily looked up from the original issue and cached; it stays null while the original issue
     * has no GenericValue.
     */
    public Project getProject() {
        if (project == null && getIssue() != null)
        {
            project = getIssueObject().getProjectObject();
        }
        return project;
    }

    /**
     * Combines the target project's key with a number, so ABC and 42 give ABC-42.
     */
    private String getNewKey(final long incCount)
    {
        return getTargetProjectObject().getKey() + "-" + incCount;
    }

    /**
     * Reserves the next issue number in the target project.
     */
    private Long getNewIssueNum()
    {
        // Called once for the parent and once per sub-task when the project changes.
        return getProjectManager().getNextId(getTargetProjectObject());
    }

    /**
     * Applies project, number, issue type and status to the updated issue, stores it, and returns
     * the history items. Project and Key items, plus the new project and number, are set only on a
     * project move, which requires a non-null key. An issuetype item is added for sub-tasks or
     * when the type changes. A Workflow item is added when the workflows differ, and a status item
     * plus the new status when the status changes. After storing, each modified orderable field is
     * written through updateValue, which adds its own change items.
     */
    private IssueChangeHolder moveIssueDetails(boolean issueProjectMoved, MutableIssue newIssue, String newKey, Long newIssueNum, String originalWfId) throws GenericEntityException, WorkflowException
    {
        IssueChangeHolder changeHolder = new DefaultIssueChangeHolder();
        IssueType currentIssueType = getConstantsManager().getIssueType(getCurrentIssueType());
        IssueType targetIssueType = getConstantsManager().getIssueType(getTargetIssueTypeId());

        if (issueProjectMoved)
        {
            if (newKey == null)
            {
                throw new IllegalArgumentException("New issue key should not be null when moving between projects!");
            }

            // add the project details to the history
            changeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "Project", getProject().getId().toString(), getProject().getName(), getTargetProjectObject().getId().toString(), getTargetProjectObject().getName()));
            changeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "Key", null, newIssue.getKey(), null, newKey));

            newIssue.setProjectObject(getTargetProjectObject());
            newIssue.setNumber(newIssueNum);
        }

        // isEnterprise always returns true, so the item is added for a sub-task or whenever the
        // type id changes.
        if (isSubTask() || (isEnterprise() && !getCurrentIssueType().equals(getTargetIssueTypeId())))
        {
            changeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "issuetype", currentIssueType.getId(), currentIssueType.getName(), targetIssueType.getId(), targetIssueType.getName()));
        }

        // The target type is set even when unchanged, before store persists all these changes.
        newIssue.setIssueTypeObject(getTargetIssueType());

        if (isEnterprise() && !isWorkflowMatch(getCurrentIssueType(), getTargetIssueTypeId()))
        {
            // The old name comes from the original issue's workflow. The new id is read from the
            // issue after migrateIssueToWorkflow has run in confirmMove.
            changeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "Workflow", originalWfId, getWorkflowManager().getWorkflow(getIssueObject()).getName(), newIssue.getWorkflowId().toString(), getWorkflowForType(getTargetPid(), getTargetIssueTypeId()).getName()));
        }

        // add the status change to the history (if different to old one)
        if (!isStatusMatch())
        {
            changeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "status", getCurrentStatus().getId(), getCurrentStatus().getName(), getTargetStatus().getId(), getTargetStatus().getName()));
            newIssue.setStatusId(getTargetStatusId());
        }

        newIssue.store();

        @SuppressWarnings("unchecked")
		Map<String, ModifiedValue> modifiedFields = newIssue.getModifiedFields();
        // issuetype is taken out so updateValue is not called for it; its history item is handled
        // above.
        modifiedFields.remove("issuetype");
        // Each remaining orderable field is persisted through its item in the issue's current
        // field layout and records its change in the holder.
        for (String fieldId : modifiedFields.keySet())
        {
            if (getFieldManager().isOrderableField(fieldId))
            {
                OrderableField field = getFieldManager().getOrderableField(fieldId);
                FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(newIssue.getGenericValue()).getFieldLayoutItem(field);
                field.updateValue(fieldLayoutItem,newIssue, modifiedFields.get(fieldId), changeHolder);
            }

        }
        // Cleared so the same modifications are not reported again.
        newIssue.resetModifiedFields(); // reset the modified values
        return changeHolder;
    }
    
    /**
     * Moves each sub-task of the already-stored parent. For every sub-task it reloads a mutable
     * copy and applies a new issue type if one was chosen. It migrates status and workflow when
     * the workflows differ, and on a project move it reserves a new number and moves attachments.
     * It then applies field changes, writes a change group and dispatches an event.
     */
    private void moveSubTasks(boolean issueProjectMoved, Issue parentIssue) throws Exception
    {
        Collection<Issue> subTasks = parentIssue.getSubTaskObjects();
        for (Issue originalSubTask : subTasks)
        {
            final MutableIssue targetSubTask = getIssueManager().getIssueObject(originalSubTask.getId());
            List<ChangeItemBean> subTaskChangeItems = new ArrayList<ChangeItemBean>();
            String newKey = null;
            Long newIssueNum = null;

            //Go get the new subtasks issue type.
            String issueTypeKey = getPrefixIssueTypeId(originalSubTask.getIssueTypeId());
            // The holder key is built from the original sub-task type; when the key is absent, the
            // type is kept.
            if (getMoveIssueBean().getFieldValuesHolder().containsKey(issueTypeKey))
            {
                String newIssueType = (String) getMoveIssueBean().getFieldValuesHolder().get(issueTypeKey);
                targetSubTask.setIssueTypeId(newIssueType);
            }

            // Compares the original type in the original project with the possibly new type in the
            // target project.
            if (isEnterprise() && !isWorkflowMatch(originalSubTask.getIssueTypeId(), targetSubTask.getIssueTypeId()))
            {
                List<ChangeItemBean> subTaskMigrationItems = migrateSubTask(originalSubTask, targetSubTask);
                subTaskChangeItems.addAll(subTaskMigrationItems);
            }
            if (issueProjectMoved)
            {
                newIssueNum = getNewIssueNum();
                newKey = getNewKey(newIssueNum);

                // Attachments move under the new key before moveSubTaskDetails stores the
                // sub-task.
                attachmentManager.moveAttachments(originalSubTask, newKey);
            }
            else
            {
                newKey = targetSubTask.getKey();
                newIssueNum = targetSubTask.getNumber();
            }
            IssueChangeHolder issueChangeHolder = moveSubTaskDetails(issueProjectMoved, originalSubTask, targetSubTask, newKey, newIssueNum);
            List<ChangeItemBean> subTaskDetails = issueChangeHolder.getChangeItems();
            subTaskChangeItems.addAll(subTaskDetails);

            // Migration items and detail items go into one change group for the sub-task.
            GenericValue subTaskUpdateLog = ChangeLogUtils.createChangeGroup(getRemoteUser(), originalSubTask.getGenericValue(), targetSubTask.getGenericValue(), subTaskChangeItems, false);

            subTaskUpdate(issueProjectMoved, targetSubTask, subTaskUpdateLog, issueChangeHolder);
        }
    }

    /**
     * Returns the status and workflow history items for a sub-task whose workflow changes. If its
     * status is not in the target workflow for its current type, the status is replaced by the
     * choice stored under subtaskstatus_ plus type and status; type 7 with status 3 reads
     * subtaskstatus_7_3, and a missing choice sets null. The workflow is then migrated to the
     * target workflow with that status.
     */
    private List<ChangeItemBean> migrateSubTask(Issue originalSubtask, MutableIssue targetSubtask) throws GenericEntityException
    {
        ArrayList<ChangeItemBean> subTaskChangeItems = new ArrayList<ChangeItemBean>();
        if (!isTaskStatusValid(targetSubtask.getIssueTypeId(), targetSubtask.getStatusId()))
        {
            String subTaskTypeKey = getPrefixTaskStatusId(targetSubtask.getIssueTypeId(), targetSubtask.getStatusId());
            Map taskTargetStatusMap = getMoveIssueBean().getTaskTargetStatusHolder();
            targetSubtask.setStatusId((String) taskTargetStatusMap.get(subTaskTypeKey));

            subTaskChangeItems.add(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "status", originalSubtask.getStatusId(), originalSubtask.getStatusObject().getName(), targetSubtask.getStatusId(), targetSubtask.getStatusObject().getName()));
        }

        if (!isWorkflowMatch(originalSubtask.getIssueTypeId(), targetSubtask.getIssueTypeId()))
        {
            migrateIssueToWorkflow(targetSubtask, originalSubtask.getIssueTypeId(), getWorkflowForType(getTargetPid(), targetSubtask.getIssueTypeId()), targetSubtask.getStatusObject());
            // The old workflow name is read from the original sub-task, and the new id is read
            // after the migration above.
            subTaskChangeItems.add(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "Workflow", originalSubtask.getWorkflowId().toString(), getWorkflowManager().getWorkflow(originalSubtask.getGenericValue()).getName(), targetSubtask.getWorkflowId().toString(), getWorkflowForType(getTargetPid(), targetSubtask.getIssueTypeId()).getName()));

        }

        return subTaskChangeItems;
    }

    /**
     * Migrates only when the workflow of the old type in the original project differs from the
     * target workflow; otherwise the issue keeps its workflow.
     */
    protected void migrateIssueToWorkflow(final MutableIssue issue, String oldIssueType, final JiraWorkflow targetWorkflow, final Status targetStatus)
            throws GenericEntityException
    {
        if (!getWorkflowForType(getProject().getId(), oldIssueType).equals(targetWorkflow))
        {
            getWorkflowManager().migrateIssueToWorkflow(issue, targetWorkflow, targetStatus);
        }
    }

    /**
     * Dispatches ISSUE_MOVED on a project move and ISSUE_UPDATED otherwise. Nothing is sent when
     * there is no change group or the detail holder is empty. The migration items added in
     * moveSubTasks are not part of that check.
     */
    private void subTaskUpdate(boolean issueProjectMoved, MutableIssue subTask, GenericValue subTaskUpdateLog, IssueChangeHolder _issueChangeHolder) throws GenericEntityException
    {
        if (subTaskUpdateLog != null && !_issueChangeHolder.getChangeItems().isEmpty())
        {
            IssueEventBundle eventBundle;
            if (issueProjectMoved)
            {
                eventBundle = issueEventBundleFactory.createIssueUpdateEventBundle(subTask, subTaskUpdateLog, IssueChangeHolderTransformer.toIssueUpdateBean(_issueChangeHolder, EventType.ISSUE_MOVED_ID, getRemoteUser(), false), getRemoteUser());
            }
            else
            {
                eventBundle = issueEventBundleFactory.createIssueUpdateEventBundle(subTask, subTaskUpdateLog, IssueChangeHolderTransformer.toIssueUpdateBean(_issueChangeHolder, EventType.ISSUE_UPDATED_ID, getRemoteUser(), false), getRemoteUser());
            }

            issueEventManager.dispatchEvent(eventBundle);
        }
    }
    
    /**
     * Applies a project move to a sub-task and returns its history items; with no project change,
     * nothing is changed and an empty holder is returned. On a move it sets the project and number
     * and fills defaults for visible fields needing a move, skipping security and issuetype. It
     * clears removable values of hidden fields, stores the sub-task, and then persists each
     * modified orderable field through updateValue.
     */
    private IssueChangeHolder moveSubTaskDetails(boolean issueProjectMoved, Issue originalSubTask, MutableIssue targetSubTask, String newKey, Long newIssueNum) throws Exception
    {
        final IssueChangeHolder subTaskChangeHolder = new DefaultIssueChangeHolder();

        //update the project if required.
        if (issueProjectMoved)
        {
            if (newKey == null)
            {
                throw new IllegalArgumentException("New issue key should not be null when moving between projects!");
            }

            // add the project details to the history
            subTaskChangeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "Project", getProject().getId().toString(), getProject().getName(), getTargetProjectObject().getId().toString(), getTargetProjectObject().getName()));
            subTaskChangeHolder.addChangeItem(new ChangeItemBean(ChangeItemBean.STATIC_FIELD, "Key", null, originalSubTask.getKey(), null, newKey));

            targetSubTask.setProjectObject(getTargetProjectObject());
            targetSubTask.setNumber(newIssueNum);

            FieldLayout targetFieldLayout = getTargetFieldLayout(targetSubTask);
            final Map fieldValuesHolder = new HashMap();
            List targetIssueTypeIdList = Lists.newArrayList(targetSubTask.getIssueTypeId());
            for (Iterator iterator = targetFieldLayout.getVisibleLayoutItems(CompatibilityHelper.toUser(getRemoteUser()), getTargetProjectObject(), targetIssueTypeIdList).iterator(); iterator.hasNext();)
            {
                final FieldLayoutItem fieldLayoutItem = (FieldLayoutItem)iterator.next();
                final OrderableField orderableField = fieldLayoutItem.getOrderableField();

                // skip the security and issue type fields
                if (!"security".equals(orderableField.getId()) && !"issuetype".equals(orderableField.getId()))
                {
                    if (orderableField.needsMove(EasyList.build(originalSubTask), targetSubTask, fieldLayoutItem).getResult())
                    {
                        // Unlike the parent, sub-task fields get the target defaults rather than
                        // values from the shared field values holder.
                        orderableField.populateDefaults(fieldValuesHolder, targetSubTask);
                        orderableField.updateIssue(fieldLayoutItem, targetSubTask, fieldValuesHolder);
                    }
                }
            }

            for (Iterator iterator = targetFieldLayout.getHiddenFields(getTargetProjectObject(), targetIssueTypeIdList).iterator(); iterator.hasNext();)
            {
                final Field field = (Field) iterator.next();
                if (getFieldManager().isOrderableField(field))
                {
                    final OrderableField orderableField = (OrderableField) field;
                    if (orderableField.hasValue(targetSubTask) && orderableField.canRemoveValueFromIssueObject(targetSubTask))
                    {
                        // Hidden fields here are cleared without the custom-field scope check used
                        // for the parent.
                        orderableField.removeValueFromIssueObject(targetSubTask);
                    }
                }
            }

            targetSubTask.store();

            Map<String, ModifiedValue> modifiedFields = targetSubTask.getModifiedFields();
            for (String fieldId : modifiedFields.keySet())
            {
                if (getFieldManager().isOrderableField(fieldId))
                {
                    OrderableField field = getFieldManager().getOrderableField(fieldId);
                    FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(targetSubTask.getGenericValue()).getFieldLayoutItem(field);
                    field.updateValue(fieldLayoutItem,targetSubTask, modifiedFields.get(fieldId), subTaskChangeHolder);
                }
            }

            targetSubTask.resetModifiedFields();
        }

        return subTaskChangeHolder;
    }

    /**
     * Dispatches one event for the parent: ISSUE_MOVED when a non-sub-task changes project,
     * otherwise ISSUE_UPDATED. Nothing is sent without a change group or change items.
     */
    private void issueUpdate(Issue newIssue, GenericValue updateLog, IssueChangeHolder issueChangeHolder)
            throws GenericEntityException
    {
        if (updateLog != null && !issueChangeHolder.getChangeItems().isEmpty())
        {
            Long eventTypeId;
            if (!isSubTask() && !getProject().equals(getTargetProjectObject()))
            {
                eventTypeId = EventType.ISSUE_MOVED_ID;
            }
            else
            {
                eventTypeId = EventType.ISSUE_UPDATED_ID;
            }

            IssueEventBundle eventBundle = issueEventBundleFactory.createIssueUpdateEventBundle(newIssue, updateLog,IssueChangeHolderTransformer.toIssueUpdateBean(issueChangeHolder, eventTypeId, getRemoteUser(), false), getRemoteUser());

            issueEventManager.dispatchEvent(eventBundle);
        }
    }
    
    private FieldLayout getTargetFieldLayout(Issue targetSubTask) throws Exception
    {
        return getFieldLayoutManager().getFieldLayout(getTargetProjectObject(), targetSubTask.getIssueTypeId());
    }

    /**
     * Key format shared by the request parameters, the status map and the lookups in confirmMove
     * and migrateSubTask.
     */
    public String getPrefixTaskStatusId(String taskTypeId, String taskStatusId) {
        return SUBTASK_STATUS_PREFIX + taskTypeId + "_" + taskStatusId;
    }

    public String getPrefixIssueTypeId(String issueType) {
        return SUBTASK_ISSUETYPE_PREFIX + issueType;
    }

    /**
     * True when the status is one of those linked to the target project's workflow for the given
     * type.
     */
    public boolean isTaskStatusValid(String typeId, String statusId) throws WorkflowException
    {
        final JiraWorkflow targetWorkflow = getWorkflowForType(getTargetPid(), typeId);
        Status status = constantsManager.getStatusObject(statusId);
        Collection availableStatuses = targetWorkflow.getLinkedStatusObjects();

        return availableStatuses.contains(status);
    }

    /**
     * The status that the issue will transition to after the issue has moved to the target project.
     * This value can be null.
     *
     * @return The ID of the target issue status.
     */
    public String getTargetStatusId() {
        return getMoveIssueBean().getTargetStatusId();
    }

    /**
     * Non-custom fields are always checked; a custom field is checked only if it is in scope for
     * the original issue's project and type.
     */
    protected boolean isShouldCheckFieldValue(Issue origIssue, Field field)
    {
        boolean doValueCheck = true;
        if (fieldManager.isCustomField(field))
        {
            CustomField customFieldImpl = (CustomField) field;
            List<String> issueTypeList = Lists.newArrayList(origIssue.getIssueTypeId());
            doValueCheck = customFieldImpl.isInScope(origIssue.getProjectObject(), issueTypeList);
        }
        return doValueCheck;
    }

    protected Collection getTargetHiddenFields() throws Exception
    {
        return getTargetFieldLayout().getHiddenFields(getTargetProjectObject(), Lists.newArrayList(getTargetIssueTypeId()));
    }
    
    public Collection getMoveFieldLayoutItems() {
        return getMoveIssueBean().getMoveFieldLayoutItems();
    }

    /**
     * Returns the target issue set by moveIssue. Only when that is null is one loaded by id and
     * given the target project and type. That loaded issue also has its security level cleared
     * when the level cannot move.
     */
    protected MutableIssue getTargetIssueObject()
    {
    	if (targetIssue == null)
    	{
    		targetIssue = getTargetIssueObjectWithSecurityLevel();
	    	if (issueSecurityHelper.securityLevelNeedsMove(getIssueObject(), targetIssue))
	    	{
	    		// None is not a security level so null it.
	    		targetIssue.setSecurityLevelId(null);
	    	}
    	}
    	return targetIssue;
    }
    
    protected MutableIssue getTargetIssueObjectWithSecurityLevel() {
        try
        {
            final MutableIssue targetIssue = getIssueManager().getIssueObject(originalIssue.getId());
            targetIssue.setProjectObject(getTargetProjectObject());
            targetIssue.setIssueTypeObject(getTargetIssueType());
            return targetIssue;
        }
        catch (Exception e)
        {
            throw new DataAccessException("Error occurred while retrieving issue id.", e);
        }
    }
    
    protected FieldLayout getTargetFieldLayout() throws Exception
    {
        return getFieldLayoutManager().getFieldLayout(getTargetProjectObject(), getTargetIssueTypeId());
    }
    
    public Status getCurrentStatus()
    {
        return getIssueObject().getStatusObject();
    }

    public void setBeanTargetStatusId(String targetStatusId)
    {
        if (targetStatusId != null)
        {
            getMoveIssueBean().setTargetStatusId(targetStatusId);
        }
    }
    
    /**
     * True when the issue's status is missing from the target workflow. Otherwise it returns false
     * for a sub-task that has sub-tasks of its own, and else true only when some sub-task status
     * is invalid. A WorkflowException is logged and treated as needing a change.
     */
    public boolean isStatusChangeRequired() {
        try {
            if (!isIssueStatusValid()) {
                return true;
            }
            
            if (isSubTask() && !getSubTaskManager().getSubTaskObjects(getIssueObject()).isEmpty()) {
                // a sub-task with sub-tasks
                return false;
            }
            
            return isTaskStatusChangeRequired();
        } catch (WorkflowException e) {
            log.error(e, e);
            return true;
        }
    }
    
    /**
     * Compares the current status with the target status looked up by id; moveIssueDetails relies
     * on updateWorkflow having defaulted that id.
     */
    public boolean isStatusMatch()
    {
        return getCurrentStatus().equals(getTargetStatus());
    }

    public Status getTargetStatus()
    {
        return getConstantsManager().getStatusObject(getTargetStatusId());
    }
    
    /**
     * Checks the issue's current status against the workflow for the target project and target
     * type.
     */
    public boolean isIssueStatusValid() throws WorkflowException
    {
        Status status = getIssueObject().getStatusObject();
        Collection availableStatuses = getTargetWorkflow().getLinkedStatusObjects();

        return availableStatuses.contains(status);
    }

    /**
     * Are there any subtasks whose status is not valid as a status for it's specific issue type in the target project.
     * @return true if there are any subtasks whose status is not valid as a status for it's specific issue type in the target project.
     */
    public boolean isTaskStatusChangeRequired() throws WorkflowException {
        Collection<IssueType> issueTypes = getSubTaskTypesUsed();
        for (IssueType issueType : issueTypes) {
            if (!getTaskInvalidStatuses(issueType.getId()).isEmpty()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Collects, without duplicates, the statuses of sub-tasks of the given type that the target
     * workflow for that type does not contain. Example: two sub-tasks of type 5 in status 3, which
     * the target workflow lacks, give one status 3.
     */
    public Collection<Status> getTaskInvalidStatuses(String typeId) throws WorkflowException
    {
        Collection<Issue> subTasks = getSubTasks();
        Collection<Status> invalidStatuses = new HashSet<Status>();

        for (Issue subTask : subTasks)
        {
            String taskType = subTask.getIssueTypeId();
            String taskStatusId = subTask.getStatusObject().getId();

            if (!invalidStatuses.contains(taskStatusId) && typeId.equals(taskType))
            {
                Status subStatus = constantsManager.getStatusObject(taskStatusId);
                Collection<Status> availableStatuses = getTargetWorkflowStatuses(taskType);

                if (!availableStatuses.contains(subStatus))
                {
                    invalidStatuses.add(subStatus);
                }
            }
        }
        return invalidStatuses;
    }

    /**
     * Issue types of the original issue's sub-tasks, each type counted once.
     */
    public Collection<IssueType> getSubTaskTypesUsed()
    {
        Collection<Issue> subTasks = getSubTasks();
        Collection<IssueType> usedSubTaskTypes = new HashSet<IssueType>();

        for (Issue subTask : subTasks)
        {
            usedSubTaskTypes.add(constantsManager.getIssueType(subTask.getIssueTypeId()));
        }
        return usedSubTaskTypes;
    }

    public Collection<Issue> getSubTasks()
    {
        return getSubTaskManager().getSubTaskObjects(getIssueObject());
    }

    public Collection<Status> getTargetWorkflowStatuses(String issueTypeId)
    {
        JiraWorkflow workflow = getWorkflowForType(getTargetPid(), issueTypeId);
        return workflow.getLinkedStatusObjects();
    }

    public boolean isSubTask() {
        return getSubTaskManager().isSubTask(getIssueObject());
    }

    /**
     * False whenever sub-tasks are disabled, even if the issue has sub-tasks.
     */
    public boolean isHasSubTasks() {
        return getSubTaskManager().isSubTasksEnabled() && !getSubTaskManager().getSubTaskObjects(getIssueObject()).isEmpty();
    }
    
    public JiraWorkflow getTargetWorkflow() throws WorkflowException {
        return getWorkflowForType(getTargetPid(), getTargetIssueTypeId());
    }
    
    public IssueType getTargetIssueType() {
    	return getConstantsManager().getIssueType(getTargetIssueTypeId());
    }


    public Long getTargetPid() {
        return getMoveIssueBean().getTargetPid();
    }

    public String getTargetIssueTypeId() {
        return getMoveIssueBean().getTargetIssueType();
    }
    
    /**
     * Builds an issue from a GenericValue through the factory; validateMove calls it with null and
     * then sets type and project on the result.
     */
    public MutableIssue getIssueObject(GenericValue issue)
    {
        return issueFactory.getIssue(issue);
    }

    /**
     * Retrieves the workflow for the given project and issue type
     * 
     * @return Returns the correct workflow for an issue type and project
     */
    public JiraWorkflow getWorkflowForType(Long projectId, String issueTypeId) throws WorkflowException
    {
        return workflowManager.getWorkflow(projectId, issueTypeId);
    }
    
    /**
     * Looked up afresh from the target project id on each call.
     */
    private Project getTargetProjectObject() {
        return projectManager.getProjectObj(moveIssueBean.getTargetPid());
    }

    /**
     * Adds an error only when the issue has attachments and the user lacks create-attachment
     * permission in the target project, so an issue without attachments always passes. It runs in
     * both validateMove and updateFields.
     */
    protected void validateAttachmentMove()
    {
        final Collection<Attachment> attachments = getIssueObject().getAttachments();
        if (!issueMoveManager.isHasProjectPermission(ProjectPermissions.CREATE_ATTACHMENTS, getTargetProjectObject()) && !attachments.isEmpty())
        {
            errors.addErrorMessage(i18nBean.getText("moveissue.create.attachment.permission"));
        }
    }

    /**
     * Requires create-issue permission in the target project.
     */
    protected void validateCreateIssue() throws GenericEntityException
    {
        if (!issueMoveManager.isHasProjectPermission(ProjectPermissions.CREATE_ISSUES, getTargetProjectObject()))
        {
            errors.addErrorMessage(i18nBean.getText("moveissue.no.create.permission"));
        }
    }
    
    public MoveIssueBean getMoveIssueBean() {
        return moveIssueBean;
    }

    public void setMoveIssueBean(MoveIssueBean moveIssueBean) {
        this.moveIssueBean = moveIssueBean;
    }

    public IssueMoveManager getIssueMoveManager() {
        return issueMoveManager;
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public IssueFactory getIssueFactory() {
        return issueFactory;
    }

    public FieldManager getFieldManager() {
        return fieldManager;
    }

    public WorkflowManager getWorkflowManager() {
        return workflowManager;
    }

    public SubTaskManager getSubTaskManager() {
        return subTaskManager;
    }

    /**
     * Returns the pre-move snapshot, not the target issue.
     */
    public Issue getIssueObject()
    {
        return originalIssue;
    }

     public GenericValue getIssue()
    {
        return originalIssue.getGenericValue();
    }

    public IssueManager getIssueManager() {
        return issueManager;
    }

    public FieldLayoutManager getFieldLayoutManager() {
        return fieldLayoutManager;
    }

	public ApplicationUser getRemoteUser() {
		return remoteUser;
	}
	
	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	/**
	 * Fetched lazily because initManager does not set it.
	 */
	public ApplicationProperties getApplicationProperties() {
		if (applicationProperties == null)
        {
			applicationProperties = ComponentAccessor.getApplicationProperties();
        }
        return applicationProperties;
	}
	
	public ConstantsManager getConstantsManager() {
		return constantsManager;
	}
	/**
	 * Always true, so each branch guarded by it depends only on its other condition.
	 */
	private boolean isEnterprise() {
		return true;
	}

}
