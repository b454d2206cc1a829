/*
 * Pairs an assigned document with its aggregated item buckets so later steps receive both
 * together. Both references are set once in the constructor and have no setters.
 */
package cz.dorvivo.pregrouper.process.dto;

import cz.dorvivo.pregrouper.process.pgp_04a_doklady_pripady_master.AssignedDoklad;

public class FinalAggregatedData {
	private AssignedDoklad assignedDoklad;
	private AggregatedPolozky aggregatedPolozky;

	public FinalAggregatedData(AssignedDoklad assignedDoklad, AggregatedPolozky aggregatedPolozky) {
		this.assignedDoklad = assignedDoklad;
		this.aggregatedPolozky = aggregatedPolozky;
	}

	public AssignedDoklad getAssignedDoklad() {
		return assignedDoklad;
	}

	public AggregatedPolozky getAggregatedPolozky() {
		return aggregatedPolozky;
	}
}
