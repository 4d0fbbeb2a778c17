/*
 * Configures the auto-transition issues post function, using the IssueLinkTypeManager handed to
 * AWorkflowAutoTransitionIssuesPluginFactory.
 */
package fr.garbelia.myaawf.workflow.factory;

import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFunctionFactory;

/**
 * WorkflowPluginFunctionFactory for the auto transition issues post function.
 */
public class WorkflowAutoTransitionIssuesPluginFactory extends
		AWorkflowAutoTransitionIssuesPluginFactory implements
		WorkflowPluginFunctionFactory {

	/**
	 * Constructor.
	 * 
	 * @param _issueLinkTypeManager
	 */
	public WorkflowAutoTransitionIssuesPluginFactory(IssueLinkTypeManager _issueLinkTypeManager) {
		// The link type manager is passed on unchanged to the parent class.
		super(_issueLinkTypeManager);
	}

}
