/*
 * Flattens every note of every plan in an execution plan into one list of rows, so a single table
 * can show them all. Each row records which plan it came from and its position within that plan,
 * both counted from one. The model also offers sample strings that the panel measures to size the
 * Table and Fields columns.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.rest.SOQLExecutionPlan;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

class PlanNotesTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private String[] columnNames =  { "Plan #", "Note #", "Table", "Fields", "Description"};
	public List<PlanNoteRow> notes = new ArrayList<>();
	final SoqlQueryPanel owner;
	/**
	 * Rows are built once here, so later changes to the plan object are not reflected in the
	 * table.
	 */
	PlanNotesTableModel(SoqlQueryPanel owner, SOQLExecutionPlan plan) {
		this.owner = owner;
		for (int planId=0; planId<plan.getPlans().size(); planId++) {
			// Note numbering restarts at each plan: two notes in plan 0 and one in plan 1 give
			// rows (1,1), (1,2), (2,1).
			int noteNum = 0;
			for (SOQLExecutionPlan.Plan.Note note : plan.getPlans().get(planId).getNotes()) {
				PlanNoteRow noteRow = new PlanNoteRow(this, (planId+1), ++noteNum, note);
				this.notes.add(noteRow);
			}
		}
	}
	/**
	 * Returns the longest table name as text for width measurement; a strictly longer later name
	 * replaces the earlier one, so ties keep the first.
	 */
	String longestTableName() {
		String result = "";
		int maxLen = 0;
		for (PlanNoteRow note : notes) {
			String table = note.note.getTableEnumOrId();
			int len = StringUtils.length(table);
			if (len>maxLen) {
				maxLen = len;
				result = table;
			}
		}
		// Names of six characters or fewer fall back to "mmmmmm": with "Case" (4) as the longest,
		// the column is sized for six wide letters.
		return (maxLen>6) ? result : StringUtils.repeat("m",6);
	}
	/**
	 * Measures each note's fields joined by ", ", the same text column 3 displays, so the sized
	 * width matches what is shown.
	 */
	String longestFieldList() {
		String result = "";
		int maxLen = 0;
		for (PlanNoteRow note : notes) {
			String fieldList = StringUtils.join(note.note.getFields(),", ");
			int len = StringUtils.length(fieldList);
			if (len>maxLen) {
				maxLen = len;
				result = fieldList;
			}
		}
		return (maxLen>6) ? result : StringUtils.repeat("m",6);
	}
	@Override
	public String getColumnName(int index) {
		return columnNames[index];
	}
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	@Override
	public int getRowCount() {
		return notes.size();
	}
	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		PlanNoteRow noteRow = notes.get(rowIndex);
		// Column order matches columnNames; any other index yields an empty string.
		switch (colIndex) {
		case 0: return noteRow.planId;
		case 1: return noteRow.noteNumber;
		case 2: return noteRow.note.getTableEnumOrId();
		case 3: return StringUtils.join(noteRow.note.getFields(),", ");
		case 4: return noteRow.note.getDescription();
		default: return "";
		}
	}
}
