/*
 * Read-only view of one step record: its ids, action, caller, owner, status, and start, due and
 * finish timestamps.
 */
package fr.garbelia.myaawf.transition.step;

import java.sql.Timestamp;

public interface Step {

	Long getEntryId();

	Long getId();

	Integer getStepId();

	Integer getActionId();

	String getCaller();

	Timestamp getDueDate();

	Timestamp getFinishDate();

	String getOwner();

	Timestamp getStartDate();

	String getStatus();

}
