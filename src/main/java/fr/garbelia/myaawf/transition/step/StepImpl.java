/*
 * Implements Step over an OfBiz GenericValue, and each getter reads one named field of the wrapped
 * row on every call. Only the derived duration is cached. getGenericValue gives subclasses and the
 * package the raw row.
 */
package fr.garbelia.myaawf.transition.step;

import java.sql.Timestamp;

import org.ofbiz.core.entity.GenericValue;

public class StepImpl implements Step {
	
	private GenericValue gvStep;
	/**
	 * Holds the cached result of getDurationInMillis and stays null until both dates are present.
	 */
	private Long duration;

	public StepImpl(final GenericValue _gvStep) {
		this.gvStep = _gvStep;
	}

	@Override
	public Integer getActionId() {
		return this.gvStep.getInteger("actionId");
	}

	@Override
	public String getCaller() {
		return this.gvStep.getString("caller");
	}

	@Override
	public Timestamp getDueDate() {
		return this.gvStep.getTimestamp("dueDate");
	}

	@Override
	public Long getEntryId() {
		return this.gvStep.getLong("entryId");
	}

	@Override
	public Timestamp getFinishDate() {
		return this.gvStep.getTimestamp("finishDate");
	}

	@Override
	public Long getId() {
		return this.gvStep.getLong("id");
	}

	@Override
	public String getOwner() {
		return this.gvStep.getString("owner");
	}

	@Override
	public Timestamp getStartDate() {
		return this.gvStep.getTimestamp("startDate");
	}

	@Override
	public String getStatus() {
		return this.gvStep.getString("status");
	}

	@Override
	public Integer getStepId() {
		return this.gvStep.getInteger("stepId");
	}

	public Long getDurationInMillis() {
		// Computed at most once. For example, start 1,000 ms and finish 4,500 ms give 3,500, which
		// later calls return even if the dates change. With either date missing it returns null
		// and tries again on the next call.
		if (this.duration == null
				&& this.getStartDate() != null
				&& this.getFinishDate() != null) {
			this.duration = new Long(
					this.getFinishDate().getTime() - this.getStartDate()
							.getTime());
		}
		return this.duration;
	}

	protected GenericValue getGenericValue() {
		return this.gvStep;
	}
}
