/*
 * Tests the dataset UI pieces against an H2 archive database reached through a ConnectionSettings.
 * archiveDb builds the schema, the policies and an Account table, and wires a minimal
 * BaseConnection to the settings. The chooser test checks which archives the combo lists and what
 * its listeners hear. The options test checks that SnapshotOptionsPanel writes its choices
 * straight into the dataset's DatasetOptions, and that cancelling the DatasetDialog hosting that
 * panel leaves it unaccepted and hidden.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrazo.copystormdatabase.util.dataset.Dataset;
import com.renrazo.copystormdatabase.util.dataset.DatasetOptions;
import com.renrazo.copystormdatabase.util.dataset.DateMode;
import com.renrazo.copystormdatabase.util.dataset.VersionStrategy;
import com.zalroro.sfdc.connect.BaseConnection;
import com.zalroro.sfdc.connect.ConnectionSettings;
import com.zalroro.swing.DateTimePicker;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

class DatasetComponentsTest {

	/**
	 * Settings whose database is an H2 database with the archive schema, an Account table and
	 * the policies 1 Daily, 2 Default Record Overflow and 3 Weekly.
	 */
	private static ConnectionSettings archiveDb(String name) {
		final SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:" + name, "sa", "", true);
		new ResourceDatabasePopulator(new ClassPathResource("com/zalroro/sfdc/copyforce/archive/ArchiveSchema.sql")).execute(ds);
		JdbcTemplate jt = new JdbcTemplate(ds);
		// Ids are assigned in insert order, so Daily is 1, Default Record Overflow 2 and Weekly 3,
		// the last inactive.
		jt.update("INSERT INTO CopyForceArchivePolicy (name, active) VALUES ('Daily', TRUE), ('Default Record Overflow', TRUE), ('Weekly', FALSE)");
		jt.execute("CREATE TABLE Account (Id VARCHAR(18), Name VARCHAR(80))");
		final ConnectionSettings cs = new ConnectionSettings();
		// The instance initializer registers cs with this connection; the options test later
		// reaches the data source through cs.getDatabase().
		new BaseConnection() {
			{ addSettings(cs); }
			@Override public String getDisplayName() { return "H2"; }
			@Override protected String getDescription() { return ""; }
			@Override public void showConnectionDialog() { }
			@Override public DataSource getCachedDataSource() { return ds; }
		};
		return cs;
	}

	/**
	 * Unlike an else-if walk, this one also descends into components that matched, so nested
	 * matches of the same type are collected too.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	@Test
	void chooserListsDatabaseAndArchivesAndReportsSelectedPolicyId() throws Exception {
		DatabaseChooser chooser = new DatabaseChooser(archiveDb("chooser"));
		JComboBox<String> box = chooser.getComboBox();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++)
			items.add(box.getItemAt(i));
		// The Default Record Overflow policy is left out although active, while the inactive
		// Weekly is listed.
		assertEquals(List.of(DatabaseChooser.DATABASE_LABEL, "Daily", "Weekly"), items);

		List<String> selected = new ArrayList<String>();
		chooser.addListener((name, id) -> selected.add(name + "=" + id));
		box.setSelectedItem("Weekly");
		// An empty invokeAndWait returns only after the events queued before it have run, so
		// listener calls posted to the event thread are in the list before the next step.
		SwingUtilities.invokeAndWait(() -> { });
		chooser.selectSnapshot(DatabaseChooser.DATABASE_LABEL, -1L);
		SwingUtilities.invokeAndWait(() -> { });
		// Weekly reports its id 3, and the database entry given to selectSnapshot comes back with
		// -1.
		assertEquals(List.of("Weekly=3", DatabaseChooser.DATABASE_LABEL + "=-1"), selected);
	}

	@Test
	void optionsPanelWritesModeDatesAndVersionsAndDialogCancelIsNotAccepted() {
		ConnectionSettings cs = archiveDb("options");
		DataSource ds = cs.getDatabase().getCachedDataSource();
		Dataset dataset = new Dataset(ds);
		DatasetOptions o = dataset.getOptions();
		VersionOptions vo = new VersionOptions();
		vo.setLatestOnly(false);
		SnapshotOptionsPanel panel = new SnapshotOptionsPanel(vo);
		DatabaseChooser chooser = new DatabaseChooser(cs);
		panel.attach(dataset, chooser, new JPanel());
		// Attaching alone sets no date mode.
		assertNull(o.getDateMode());

		// The two instants are 86,400,000 ms, one day, apart.
		Date start = new Date(1700000000000L), end = new Date(1700086400000L);
		// Each combo and picker change is written to the options at once, with no separate apply
		// step.
		panel.exportModeBox.setSelectedItem(SnapshotOptionsPanel.BETWEEN_TIMES_LABEL);
		panel.rangeStartPicker.setDate(start);
		panel.rangeEndPicker.setDate(end);
		panel.rangeVersionBox.setSelectedItem(SnapshotOptionsPanel.ALL_LABEL);
		assertEquals(DateMode.BETWEEN_TWO_TIMES, o.getDateMode());
		assertEquals(List.of(start, end, VersionStrategy.ALL), List.of(o.getStartDate(), o.getEndDate(), o.getVersionStrategy()));

		panel.exportModeBox.setSelectedItem(SnapshotOptionsPanel.ON_DATE_LABEL);
		// The Earliest label is stored as VersionStrategy.FIRST.
		panel.singleDateVersionBox.setSelectedItem(SnapshotOptionsPanel.EARLIEST_LABEL);
		assertEquals(List.of(DateMode.ON_DATE, VersionStrategy.FIRST), List.of(o.getDateMode(), o.getVersionStrategy()));

		// Attached again once built, the panel only reloads the metadata of the dataset's database.
		panel.setInitialized(true);
		panel.attach(dataset, chooser, new JPanel());
		// The lower-case name matches the table created as Account.
		assertTrue(dataset.getMetadata().isAvailable(ds, "account"));

		DatasetDialog dialog = new DatasetDialog(null, panel);
		// The second picker found in the dialog is bound to the end date, so the dialog hosts the
		// same panel whose pickers feed the options.
		find(dialog.getContentPane(), DateTimePicker.class, new ArrayList<DateTimePicker>()).get(1).setDate(start);
		assertEquals(start, o.getEndDate());
		// Clicks every button labelled Cancel; the dialog must end neither accepted nor visible.
		for (AbstractButton b : find(dialog.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>()))
			if ("Cancel".equals(b.getText()))
				b.doClick();
		assertFalse(dialog.accepted);
		assertFalse(dialog.isVisible());
	}
}
