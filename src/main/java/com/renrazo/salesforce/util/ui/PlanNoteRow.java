/*
 * Pairs one execution-plan note with its one-based plan number and note number, making a single
 * row for the notes table.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.rest.SOQLExecutionPlan;

public class PlanNoteRow {
	int planId;
	int noteNumber;
	SOQLExecutionPlan.Plan.Note note;
	final PlanNotesTableModel owner;
	PlanNoteRow(PlanNotesTableModel owner, int planId, int noteId, SOQLExecutionPlan.Plan.Note note) {
		this.owner = owner;
		this.planId = planId;
		this.noteNumber = noteId;
		this.note = note;
	}
}
