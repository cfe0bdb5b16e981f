package com.zalroro.sfdc.partner.rest;

import java.util.List;

import lombok.Getter;

/**
 * The plans Salesforce offers for a query, cheapest first, read from the explain response, and
 * that response as indented JSON.
 */
@Getter
public class SOQLExecutionPlan {
	transient String json;
	private List<Plan> plans;

	@Getter
	public static class Plan {
		private long cardinality;
		private List<String> fields;
		private String leadingOperationType;
		private List<Note> notes;
		private double relativeCost;
		private long sobjectCardinality;
		private String sobjectType;

		/**
		 * Why an index or filter could not be used.
		 */
		@Getter
		public static class Note {
			private String description;
			private List<String> fields;
			private String tableEnumOrId;
		}
	}
}
