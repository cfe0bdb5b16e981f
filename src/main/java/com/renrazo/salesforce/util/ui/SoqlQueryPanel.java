/*
 * Builds a panel with a help pane, a SOQL text area, an include-deleted checkbox, Execute and
 * Query Plan buttons, and a results area. Listeners in the same package share the package-private
 * soql, soqlInput and button fields. Typing updates soql and toggles the buttons, Execute calls
 * runQuery, and Query Plan calls showQueryPlan. Each of those two methods clears the results area
 * and fills it with either tables or an error stack trace. The results area is created during
 * construction, so both methods rely on the constructor having finished.
 */
package com.renrazo.salesforce.util.ui;

import com.zalroro.sfdc.partner.PartnerSession;
import com.zalroro.sfdc.partner.SoqlParser;
import com.zalroro.sfdc.partner.rest.SOQLExecutionPlan;
import com.zalroro.sfdc.partner.rest.RestQueryRunner;
import com.zalroro.sfdc.partner.rest.QueryPlanner;
import com.zalroro.swing.HtmlPane;
import com.zalroro.swing.FontInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class SoqlQueryPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Session used for both queries and plans; runQuery changes its query-all flag only for the
	 * duration of one query.
	 */
	private PartnerSession connection;
	JTextArea soqlInput = new JTextArea();
	private JPanel resultsPanel;
	/**
	 * Null whenever the input is blank; kept current by QueryTextListener.
	 */
	String soql = null;
	JButton executeButton = new JButton("Execute SOQL");
	JButton planButton = new JButton("Query Plan");

	private JCheckBox includeDeletedBox = new JCheckBox("Include Deleted And Archived Records");

	public SoqlQueryPanel(PartnerSession connection) {
		this.connection = connection;
		buildLayout();
    }

    /**
     * Fixing the maximum too stops the column from growing past this width when the table is
     * resized; the minimum is left unchanged.
     */
    private void setColumnWidth(TableColumn column, int width) {
        column.setPreferredWidth(width);
        column.setMaxWidth(width);
    }

    /**
     * Pixel width of the text in a fresh JLabel's default font, used as a stand-alone measuring
     * tool.
     */
    private int measureTextWidth(String text) {
        JLabel label = new JLabel(text);
        label.validate();
        return label.getPreferredSize().width;
    }

    /**
     * Asks QueryPlanner to explain the SOQL and shows steps and notes tables in one tab and the
     * raw JSON in another. Any exception is shown as a full stack trace instead.
     */
    final void showQueryPlan(String theSoql) {
		// Clearing first lets both the success and the error path place their single component at
		// grid cell 0,0.
		resultsPanel.removeAll();
		try {
			QueryPlanner queryPlan = new QueryPlanner(connection);
			SOQLExecutionPlan plan = queryPlan.explain(theSoql);
        	PlanStepsTableModel tableModel = new PlanStepsTableModel(this, plan);
        	JTable table = new JTable(tableModel);

        	PlanNotesTableModel noteModel = new PlanNotesTableModel(this, plan);
        	JTable notesTable = new JTable(noteModel);
    		TableColumnModel tableColumnModel = table.getColumnModel();
            // Plan #, Cardinality, Leading Operation Type and sObject Cardinality are capped at
            // their header width. Fields and sObject Type stay free to take the remaining space.
            int columns[] = { 0, 1, 3, 5 };
            for (int col : columns) {
                TableColumn column = tableColumnModel.getColumn(col);
                String text = tableModel.getColumnName(col);
                setColumnWidth(column, measureTextWidth(text));
            }

            // The cost column is sized to this sample string rather than to its short "Cost"
            // header.
            String testCost = "CostWithData";
            TableColumn column = tableColumnModel.getColumn(4);
            setColumnWidth(column, measureTextWidth(testCost));

            TableColumnModel noteTableColumnModel = notesTable.getColumnModel();
            // Plan # is capped at its header width, and Note # and Description stay unconstrained.
            // Table and Fields get the longest value plus three spaces of padding.
            column = noteTableColumnModel.getColumn(0);
            setColumnWidth(column, measureTextWidth(noteModel.getColumnName(0)));
            column = noteTableColumnModel.getColumn(2);
            setColumnWidth(column, measureTextWidth(noteModel.longestTableName() + "   "));
            column = noteTableColumnModel.getColumn(3);
            setColumnWidth(column, measureTextWidth(noteModel.longestFieldList() + "   "));


    		JTextArea planJsonText = new JTextArea(plan.getJson());
			planJsonText.setLineWrap(true);
    		JScrollPane planSessionScrollPane = new JScrollPane(table);
    	    planSessionScrollPane.setBorder(BorderFactory.createTitledBorder("Query Plan Steps"));
    		JScrollPane notesSessionScrollPane = new JScrollPane(notesTable);
    		notesSessionScrollPane.setBorder(BorderFactory.createTitledBorder("Query Plan Notes"));
    		JScrollPane planJsonScrollPane = new JScrollPane(planJsonText);
    	    planJsonScrollPane.setBorder(BorderFactory.createTitledBorder("Query Plan Json"));
    		// Steps go in grid row 0 and notes in row 1, and equal weights split the tab's height
    		// between them.
    		int row = 0;
    		// plan step
    		JPanel planInfoPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = row;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			planInfoPanel.add(planSessionScrollPane, gbc);

			// notes
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = ++row;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			planInfoPanel.add(notesSessionScrollPane, gbc);

    		// plan json
    		JPanel planJsonPanel = new JPanel(new GridBagLayout());
     		gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			planJsonPanel.add(planJsonScrollPane, gbc);

			// put them together in a tabbed pane
    		JTabbedPane tabbedPane = new JTabbedPane();
    		tabbedPane.add("Query Plan", planInfoPanel);
    		tabbedPane.add("Query Plan JSON", planJsonPanel);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.PAGE_START;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
    		resultsPanel.add(tabbedPane, gbc);
    		resultsPanel.validate();
		} catch( Exception e) {
			JTextArea resultsText = new JTextArea(ExceptionUtils.getStackTrace(e));
			resultsText.setLineWrap(true);
			JScrollPane resultsScrollPane = new JScrollPane(resultsText);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.PAGE_START;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
    		resultsPanel.add(resultsScrollPane, gbc);
    		resultsPanel.validate();
		}
	}

	/**
	 * Applies the checkbox to the session and the runner, takes column headers from parsing the
	 * SOQL, and streams rows through RowCollector into a new model. It then sizes the columns and
	 * shows the table, or the root-cause trace on failure.
	 */
	final void runQuery(final String theSoql) {
		resultsPanel.removeAll();
		final DefaultTableModel tableModel = new DefaultTableModel();
		// Saved so the finally block restores the session's original flag even when the query
		// fails.
		final boolean inQueryAll = connection.isQueryAll();
		try {
			connection.setQueryAll(includeDeletedBox.isSelected());
			SoqlParser parser = new SoqlParser();
			// Headers come from the parsed SOQL, not from the result, so the model's column count
			// and columnSizes both equal the header count.
			final List<String> newHeaders = parser.getColumnNames(theSoql);
			for(String newHeader : newHeaders) {
				tableModel.addColumn(newHeader);
			}
			final RestQueryRunner queryAction = new RestQueryRunner();
			// keep track of longest column values
			final int[] columnSizes = new int[newHeaders.size()];
			queryAction.setQueryAll(includeDeletedBox.isSelected());
			queryAction.query(connection,
					theSoql,
					new RowCollector(this, columnSizes, tableModel));
			// display the results
			JTable table = new JTable(tableModel);
			// With auto-resize off, columns keep the widths set below and the scroll pane scrolls
			// horizontally instead.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			JScrollPane resultsScrollPane = new JScrollPane(table);
			FontInfo fontType = FontInfo.getInstance();
			// Per-character width from FontInfo; rows are its line height plus 4 pixels.
			int columnWidth = fontType.getCharWidth(1);
			table.setRowHeight(fontType.getLineHeight(1)+4);
			for (int i=0; i<tableModel.getColumnCount(); ++i) {
				int hdrLength = newHeaders.get(i).length();
				// Minimum is the header length in characters. Preferred is the longest value
				// capped at 30 characters, never below the minimum. With a 7 px character and
				// header "Name", the minimum is 28. A 50-character value gives 30*7 = 210, and a
				// 2-character value gives 14, raised to 28.
				int minWidth = hdrLength * columnWidth;
				table.getColumnModel().getColumn(i).setMinWidth(minWidth);
				int columnMaxLength = Math.min(30, columnSizes[i]);
				table.getColumnModel().getColumn(i).setPreferredWidth(
						Math.max(columnMaxLength * columnWidth, minWidth));
			}
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.PAGE_START;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			resultsPanel.add(resultsScrollPane, gbc);
			resultsPanel.validate();
        } catch(Exception e) {
			// Joins the root-cause trace lines with newlines; this text area does not wrap.
			final String errorMessage = StringUtils.join(ExceptionUtils.getRootCauseStackTrace(e), "\n");
			JTextArea resultsText = new JTextArea(errorMessage);
			JScrollPane resultsScrollPane = new JScrollPane(resultsText);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.PAGE_START;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			resultsPanel.add(resultsScrollPane, gbc);
        } finally {
			// Runs on both paths, so the checkbox setting never outlives this query.
			connection.setQueryAll(inQueryAll);
        }
		// The catch path skips validate, so this call lays out whichever component was added.
		resultsPanel.validate();
	}

	/**
	 * Loads the HTML help from a resource next to this class; non-opaque so the parent's
	 * background shows through.
	 */
	private JComponent createHelpPanel() {
		HtmlPane html = new HtmlPane(this.getClass(), "SOQLQueryRunnerPanel.html");
		html.setOpaque(false);
		return html;
	}

	/**
	 * Places the two buttons side by side, disables them until QueryTextListener sees text, and
	 * wires all three listeners. It is called once from createQueryPanel, and each call would
	 * register another set of listeners.
	 */
	private JComponent createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());

		int row = 0;
		int col = 0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = col++;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(executeButton, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = col++;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.CENTER;
		// Gives a 10-pixel gap to the left of the Query Plan button.
		gbc.insets = new Insets(0, 10, 0, 0);
		buttonPanel.add(planButton, gbc);

		executeButton.setEnabled(false);
		planButton.setEnabled(false);
		soqlInput.getDocument().addDocumentListener(new QueryTextListener(this));
		executeButton.addActionListener(new RunQueryListener(this));
		planButton.addActionListener(new ExplainPlanListener(this));
		return buttonPanel;
	}

	/**
	 * Puts the label in column 0 and the text area in column 1, where it takes all spare space.
	 * The checkbox and the buttons go in the following rows of column 1, under the text area.
	 */
	private JComponent createQueryPanel() {
		JPanel queryPanel = new JPanel();
		queryPanel.setLayout(new GridBagLayout());
		int row = 0;
		int col = 0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.FIRST_LINE_END;
		queryPanel.add(new JLabel("SOQL: "), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = ++col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(3, 0, 0, 0);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		queryPanel.add(new JScrollPane(soqlInput), gbc);

		gbc = new GridBagConstraints();
		// col is 1 here, so the checkbox lines up under the text area rather than under the label.
		gbc.gridx = col;
		gbc.gridy = ++row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 0, 5, 0);
		queryPanel.add(includeDeletedBox, gbc);

		JComponent buttons = createButtonPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = ++row;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(3, 0, 0, 0);
		queryPanel.add(buttons, gbc);
		return queryPanel;
	}

	/**
	 * Also stores the panel in the field, which runQuery and showQueryPlan later clear and refill.
	 */
	private JComponent createResultsPanel() {
		JPanel resultsPanel = new JPanel();
		resultsPanel.setLayout(new GridBagLayout());
		resultsPanel.setBorder(BorderFactory.createTitledBorder("SOQL Query Results"));
		this.resultsPanel = resultsPanel;
		return resultsPanel;
	}

	/**
	 * The help pane stretches only horizontally. Extra height goes to the query panel and results
	 * area in a 0.1 to 1.0 ratio, so results get most of it. createQueryPanel runs the listener
	 * wiring, and createResultsPanel sets the field before any button can be enabled.
	 */
	private void buildLayout() {
		this.setLayout(new GridBagLayout());
		JComponent helpPanel = createHelpPanel( );
		JComponent queryPanel = createQueryPanel( );
		// This local shadows the resultsPanel field; both refer to the same panel.
		JComponent resultsPanel = createResultsPanel( );
		// add them together
		int row=0;
		int col=0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		this.add(helpPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = ++row;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.1;
		this.add(queryPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = ++row;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(10, 0, 0, 0);
		gbc.anchor = GridBagConstraints.PAGE_START;
		this.add(resultsPanel, gbc);
	}
}
