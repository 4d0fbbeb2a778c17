/*
 * Passes only when the issue's project id, as text, equals the requiredProjectId argument; an
 * invalid license makes it pass.
 */
package fr.garbelia.myaawf.workflow.condition;

import com.garbelia.jira.workflow.function.ATransitionFunction;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaawf.product.ProductImpl;

import java.util.Map;

/**
 * Checks if the issue belongs to the selected project or not
 */
public class ProjectCondition extends ATransitionFunction implements Condition {

	protected String selectedProjectId;

	@SuppressWarnings("rawtypes")
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return true;
		}
		super.init(transientVars, args, ps);
		init(args);
		// Compares strings, so "10000" matches project id 10000, while a missing argument is null
		// and never matches.
		return getIssue().getProjectObject().getId().toString().equals(selectedProjectId);
	}

	protected void init(Map _args) {
		selectedProjectId = getSelectedProject(_args);
	}

	public static String getSelectedProject(Map _args) {
		return (String) _args.get("requiredProjectId");
	}
}
