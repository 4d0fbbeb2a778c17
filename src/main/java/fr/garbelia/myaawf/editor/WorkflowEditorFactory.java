/*
 * Turns an OSWorkflow descriptor into the editor's bean tree. The workflow bean holds beans for
 * the descriptor's initial, global and common actions and for its steps, and each step bean holds
 * beans for the actions that step offers. Each action bean is flagged global or initial according
 * to the descriptor's own lists, and is named after its target step. When operations are
 * requested, each action and step bean also gets the web items of its section that the dynamic
 * web-interface manager finds displayable for a context holding the workflow and that action or
 * step.
 */
package fr.garbelia.myaawf.editor;

import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.DescriptorHelper;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.myaawf.editor.bean.ActionDescriptorBean;
import fr.garbelia.myaawf.editor.bean.StepDescriptorBean;
import fr.garbelia.myaawf.editor.bean.WorkflowDescriptorBean;
import fr.garbelia.myaawf.rest.workflow.WebItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the editor's beans from a workflow descriptor; with operations, each bean gets the editor's
 * web items whose conditions display for it.
 */
public class WorkflowEditorFactory {

	/**
	 * Web-item section whose displayable items become an action bean's operations.
	 */
	public static final String TRANSITION_OPERATIONS = "myaawf.workflow.editor.transition.operations";

	/**
	 * Web-item section whose displayable items become a step bean's operations.
	 */
	public static final String STEP_OPERATIONS = "myaawf.workflow.editor.step.operations";

	private DynamicWebInterfaceManager webInterfaceManager;

	public WorkflowEditorFactory(DynamicWebInterfaceManager _webInterfaceManager) {
		this.webInterfaceManager = _webInterfaceManager;
	}

	public WorkflowDescriptorBean createWorkflowDescriptorBean(WorkflowDescriptor _descriptor, boolean _withOperations) {
		// Common actions are kept as a map in the descriptor, so their values are copied into a
		// list to reuse the action path.
		return new WorkflowDescriptorBean(_descriptor.getId(), DescriptorHelper.getName(_descriptor),
				createActionDescriptorBeans(_descriptor.getInitialActions(), _descriptor, _withOperations),
				createActionDescriptorBeans(_descriptor.getGlobalActions(), _descriptor, _withOperations),
				createActionDescriptorBeans(new ArrayList<ActionDescriptor>(_descriptor.getCommonActions().values()),
						_descriptor, _withOperations),
				createStepDescriptorBeans(_descriptor.getSteps(), _descriptor, _withOperations));
	}

	public List<ActionDescriptorBean> createActionDescriptorBeans(List<ActionDescriptor> _actions,
			WorkflowDescriptor _descriptor, boolean _withOperations) {
		List<ActionDescriptorBean> beans = new ArrayList<ActionDescriptorBean>();
		for (ActionDescriptor action : _actions) {
			ActionDescriptorBean bean = new ActionDescriptorBean(action);
			// The flags come from the whole descriptor's lists, not from the list being converted,
			// so an action in a step's list is still flagged global if the global list contains
			// it.
			bean.setGlobal(_descriptor.getGlobalActions().contains(action));
			bean.setInitial(_descriptor.getInitialActions().contains(action));
			// bean.getStep() is the action's target step id; when no step has that id, getStep
			// returns null and the step name stays unset.
			StepDescriptor step = _descriptor.getStep(bean.getStep());
			if (step != null) {
				bean.setStepName(step.getName());
			}
			// Without operations the web-interface manager is never called, and the bean's
			// operations stay null.
			if (_withOperations) {
				bean.setOperations(getOperations(TRANSITION_OPERATIONS, _descriptor, "actionDescriptor", action));
			}
			beans.add(bean);
		}
		return beans;
	}

	public List<StepDescriptorBean> createStepDescriptorBeans(List<StepDescriptor> _steps,
			WorkflowDescriptor _descriptor, boolean _withOperations) {
		List<StepDescriptorBean> beans = new ArrayList<StepDescriptorBean>();
		for (StepDescriptor step : _steps) {
			// A step's actions go through the same action path, so they get flags and, when asked
			// for, operations too.
			StepDescriptorBean bean = new StepDescriptorBean(step.getId(), step.getName(),
					createActionDescriptorBeans(step.getActions(), _descriptor, _withOperations));
			if (_withOperations) {
				bean.setOperations(getOperations(STEP_OPERATIONS, _descriptor, "stepDescriptor", step));
			}
			beans.add(bean);
		}
		return beans;
	}

	/** The web items of the section whose conditions display for the workflow and the action or step. */
	private List<WebItemBean> getOperations(String _section, WorkflowDescriptor _descriptor, String _key, Object _value) {
		// Each bean gets a fresh context, so the conditions see the workflow under
		// workflowDescriptor and the item under the given key, actionDescriptor or stepDescriptor.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("workflowDescriptor", _descriptor);
		context.put(_key, _value);
		List<WebItemBean> operations = new ArrayList<WebItemBean>();
		// Each displayable item is wrapped in a WebItemBean; a section with nothing to display
		// gives an empty list, not null.
		for (WebItem webItem : webInterfaceManager.getDisplayableWebItems(_section, context)) {
			operations.add(new WebItemBean(webItem));
		}
		return operations;
	}
}
