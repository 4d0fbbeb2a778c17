package fr.garbelia.myaawf.transition.summary;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.status.Status;

/**
 * One status change of an issue; the statuses are kept by id and given back as host statuses.
 */
public class Transition {

	private Long fromStatus;
	private Long toStatus;

	public void setFromStatus(Long _fromStatus) {
		fromStatus = _fromStatus;
	}

	public void setToStatus(Long _toStatus) {
		toStatus = _toStatus;
	}

	public Status getFromStatus() {
		return ComponentAccessor.getConstantsManager().getStatus(String.valueOf(fromStatus));
	}

	public Status getToStatus() {
		return ComponentAccessor.getConstantsManager().getStatus(String.valueOf(toStatus));
	}
}
