/*
 * Shows one row per plan in an execution plan, reading values straight from the plan object on
 * each call rather than copying them. Columns follow columnNames, with the plan number derived
 * from the row index.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.rest.SOQLExecutionPlan;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

class PlanStepsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private String[] columnNames =  { "Plan #", "Cardinality", "Fields", "Leading Operation Type", "Cost", "sObject Cardinality", "sObject Type"};
	private SOQLExecutionPlan plan;
	/**
	 * Shows up to five fraction digits and drops trailing zeros: 0.1234567 becomes "0.12346", 2.0
	 * becomes "2".
	 */
	private DecimalFormat costFormat = new DecimalFormat("0.#####");
	final SoqlQueryPanel owner;
	PlanStepsTableModel(SoqlQueryPanel owner, SOQLExecutionPlan plan) {
		this.owner = owner;
		this.plan = plan;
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
		return plan.getPlans().size();
	}
	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		SOQLExecutionPlan.Plan rowPlan = plan.getPlans().get(rowIndex);
		switch (colIndex) {
		// One-based so it matches the "Plan #" values in the notes table.
		case 0: return rowIndex + 1;
		case 1: return rowPlan.getCardinality();
		case 2: return StringUtils.join(rowPlan.getFields(),", ");
		case 3: return rowPlan.getLeadingOperationType();
		case 4: return costFormat.format(rowPlan.getRelativeCost());
		case 5: return rowPlan.getSobjectCardinality();
		case 6: return rowPlan.getSobjectType();
		default: return "";
		}
	}
}
