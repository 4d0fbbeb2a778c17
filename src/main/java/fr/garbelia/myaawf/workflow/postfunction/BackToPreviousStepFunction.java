package fr.garbelia.myaawf.workflow.postfunction;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.spi.SimpleStep;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaawf.product.ProductImpl;
import fr.garbelia.myaawf.transition.TransitionManager;
import fr.garbelia.myaawf.transition.summary.Transition;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.ofbiz.core.util.UtilDateTime;

/**
 * Go back to the previous Step of the Workflow.
 * <p />
 */
public class BackToPreviousStepFunction extends ATransitionFunction implements FunctionProvider
{
    private static final String FQCN = BackToPreviousStepFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

	protected TransitionManager transitionManager;
	protected WorkflowManager workflowManager;

    /**
     * Executes the post-function. The issue is moved back to its previous workflow step.
     * 
     * @param _transientVars map of transient variables
     * @param _args map of args
     * @param _ps 
     * 
     * @throws WorkflowException OSWorkflow exception for internal processing errors
     */
    @SuppressWarnings("unchecked")
	public void execute(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException
    {
        // Check MyAAWF License
        if (!ProductImpl.getInstance().isLicenseValid())
        {
            return;
        }

        init(_transientVars, _args, _ps);

        // "entry", "store" and "currentSteps" are the OSWorkflow transient variables for the
        // running workflow instance.
        WorkflowEntry workflowEntry = (WorkflowEntry) _transientVars.get("entry");
        WorkflowStore workflowStore = (WorkflowStore) _transientVars.get("store");

        Step step;
        List historySteps;
        ArrayList currentSteps = (ArrayList) _transientVars.get("currentSteps");
        long entryId = workflowEntry.getId();

		historySteps = workflowStore.findHistorySteps(entryId);

        // Only the first current step is taken into account, even when there are several after a
        // split.
        SimpleStep currentStep = (SimpleStep) currentSteps.get(0);

        Step newCurrentStep = null;

        // 1. try to Go back to the previous Step
        if (hasPreviousStep(historySteps, currentStep))
        {
            // Leave the current step
            this.leaveCurrentStep(workflowStore, workflowEntry);

            // Get the previous Step and turnback (unsplit) to the new current Step
            // 1.1 - Jump back to the previous Step
            boolean initialCurrentStepFound = false;

            // Scans history for the current step id, then takes the first later entry with a
            // different step id. Example: history step ids [3, 3, 2, 1] with current step id 3
            // gives step 2, while [2, 1] with current 3 never matches and leads to the else
            // branch.
            for (Iterator it = historySteps.iterator(); it.hasNext();)
            {
                step = (Step) it.next();

                // Get a reference to the original step in the workflow
                if (currentStep.getStepId() == step.getStepId())
                {
                    initialCurrentStepFound = true;
                }

                // Once we find a step that has a previous step, that's our new current step
                if (initialCurrentStepFound && currentStep.getStepId() != step.getStepId())
                {
                    // 1.2 - Unsplit step
                    long[] previousIds = { currentStep.getId() };
                    // previousIds points to the step just left, by its entry-level id. Owner and
                    // due date come from the history step, and the start date is now.
                    newCurrentStep = workflowStore.createCurrentStep(entryId, step.getStepId(), step.getOwner(), UtilDateTime.nowDate(), step.getDueDate(), null, previousIds);
                    break;
                }
            }

        }
        // 2. Go back to any previous step (at first check found in the transitions history)
        else
        {
            // Try to find a previous step linked to any previous history status
            Issue issue = this.getIssue();
    		// Here the target is the step linked to the from-status of the last real status change
    		// in the transition history.
    		JiraWorkflow workflow = getWorkflowManager().getWorkflow(issue);
    		workflow.getLinkedStatusObjects();

    		Timestamp tsCreated = issue.getTimestamp("created");
    		// Get all transitions (filtered by FROM status)
    		List<Transition> transitionsFromChanges = getTransitionManager().getDetailedTransitionsFromChanges(issue, tsCreated);


    		// The iterator starts past the end, so transitions are checked from last to first.
    		ListIterator<Transition> itTransitionsFromChanges = transitionsFromChanges.listIterator(transitionsFromChanges.size());
    		while (itTransitionsFromChanges.hasPrevious())
    		{
    			Transition transition = itTransitionsFromChanges.previous();

    			Status fromStatus = transition.getFromStatus();
    			Status toStatus = transition.getToStatus();

    			// Don't take initial status while it is on itself, consider it like if there is no transition
    			if (!fromStatus.getId().equals(toStatus.getId()))
    			{
	    			// A transition whose from-status has no linked step is skipped in favour of an
	    			// earlier one.
	    			StepDescriptor linkedStep = workflow.getLinkedStep(fromStatus);
	    			if (linkedStep != null)
	    			{
	                    // Exit current step cleanly
	                    leaveCurrentStep(workflowStore, workflowEntry);

	                    // Create the new current step
	                    long[] previousIds = { currentStep.getId() };
	                    // Unlike the first branch, owner and due date are null. previousIds points
	                    // to the step just left, as in the first branch.
	                    newCurrentStep = workflowStore.createCurrentStep(entryId, linkedStep.getId(), null, UtilDateTime.nowDate(), (Date) null, null, previousIds);
	                    
	                   // when found, break loop.
	        			break;
	    			}
    			}
    		}
        }

        // 3. if no previous step found, show a warning
        if (newCurrentStep == null)
        {
            // Reached when neither branch found an earlier step; only a warning is logged.
            log.warn(">>>>>>> BackToPreviousStepFunction did no update to previous Step since there is no Step History <<<<<<<<<<<<<");
        }
    }

    /**
     * Marks the current step as finished and moves it to the history.
     * 
     * @param _workflowStore
     * @param _workflowEntry
     * @throws WorkflowException
     */
    private void leaveCurrentStep(WorkflowStore _workflowStore, WorkflowEntry _workflowEntry) throws WorkflowException
    {
        // Current steps are read again from the store rather than from the transient list, and the
        // first one is taken.
        SimpleStep currentStep;
        currentStep = (SimpleStep) _workflowStore.findCurrentSteps(_workflowEntry.getId()).get(0);
        // Finished with action id 0, keeping its status and caller, before it is moved to history.
        currentStep = (SimpleStep) _workflowStore.markFinished(currentStep, 0, UtilDateTime.nowDate(), currentStep.getStatus(), currentStep.getCaller());
        _workflowStore.moveToHistory(currentStep);
    }

    /**
     * @param _historySteps
     * @param _currentStep
     * @return true if the history holds a step other than the current one after the current one
     */
    private boolean hasPreviousStep(List _historySteps, SimpleStep _currentStep)
    {
        // Must use the same scan as the loop in execute. If they differed, the first branch could
        // leave the current step without creating a new one.
        boolean hasPreviousStep = false;
        Step step;
        boolean initialCurrentStepFound = false;
        for (Iterator it = _historySteps.iterator(); it.hasNext();)
        {
            step = (Step) it.next();

            // Get a reference to the original step in the workflow
            if (_currentStep.getStepId() == step.getStepId())
            {
                initialCurrentStepFound = true;
            }

            // Once we find a step that has a previous step, that's our new current step
            if (initialCurrentStepFound && _currentStep.getStepId() != step.getStepId())
            {
                hasPreviousStep = true;
                break; // Found, stop
            }
        }

        return hasPreviousStep;
    }

    /**
     * @param _fieldName
     * @param _fieldValue
     * @param _fieldType
     * @return the function descriptor of this post-function
     */
    public static FunctionDescriptor makeDescriptor(String _fieldName, String _fieldValue, String _fieldType)
    {
        // The arguments are ignored; the descriptor holds only the class name.
        DescriptorFactory factory = DescriptorFactory.getFactory();
        FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        descriptor.setType("class");
        descriptor.getArgs().put("class.name", BackToPreviousStepFunction.class.getName());
        // No arguments!

        return descriptor;
    }
    
	public TransitionManager getTransitionManager()
	{
		// Looked up from OSGi on first use and then cached in the field.
		if (transitionManager == null)
		{
			transitionManager = ComponentAccessor.getOSGiComponentInstanceOfType(TransitionManager.class);
		}
		return transitionManager;
	}

	public WorkflowManager getWorkflowManager()
	{
		// Looked up from OSGi on first use and then cached in the field.
		if (workflowManager == null)
		{
			workflowManager = ComponentAccessor.getOSGiComponentInstanceOfType(WorkflowManager.class);
		}
		return workflowManager;
	}

}
