/*
 * Builds the snapshot-export controls into a panel supplied by the caller and writes the user's
 * choices into the attached Dataset's options. attach must be called first. It stores the dataset,
 * subscribes to the chooser, and on first use adds an export-mode combo box plus point-in-time,
 * single-date and range input groups. Changing the export mode runs updateVisiblePanels, which
 * sets the date mode, shows only the matching group and loads its inputs from the options;
 * listeners on the pickers and version boxes then write edits back. Two bidirectional maps
 * translate between combo-box labels and DateMode or VersionStrategy values.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.sfdc.copyforce.metadata.MetadataReader;
import com.zalroro.swing.DateTimePicker;
import com.zalroro.swing.ErrorDialog;
import com.zalroro.swing.branding.Branding;
import com.zalroro.swing.branding.IconType;
import com.zalroro.util.RuntimeSettings;
import com.renrazo.copystormdatabase.querytool.MetadataLoader;
import com.renrazo.copystormdatabase.util.dataset.Dataset;
import com.renrazo.copystormdatabase.util.dataset.DateMode;
import com.renrazo.copystormdatabase.util.dataset.VersionStrategy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.TreeBidiMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Chooses which versions of records are included in a snapshot export.
 * It does NOT choose which database is being used, as this is handled by the {@link DatabaseChooser}.
 */
public class SnapshotOptionsPanel implements SnapshotListener {
	private static final Log log = LogFactory.getLog(SnapshotOptionsPanel.class);
	/**
	 * Changed only by setInitialized; while it is true, attach reloads metadata instead of
	 * building components.
	 */
	private boolean initialized = false;
	private Dataset dataset;
	/**
	 * Overwritten by onSnapshotSelected with each name that is chosen.
	 */
	private String selectedName = DEFAULT_LABEL;
	
	private static final String DEFAULT_LABEL = "CopyStorm Database";
	
	JComboBox<String> exportModeBox;
	
	/**
	 * A TreeBidiMap, so keys iterate in sorted label order and each DateMode maps back to exactly
	 * one label. Most Recent has no entry, so looking it up gives null.
	 */
	final static BidiMap<String, DateMode> dateModes = new TreeBidiMap<String, DateMode>();
	static {
		dateModes.put(SnapshotOptionsPanel.POINT_IN_TIME_LABEL, DateMode.POINT_IN_TIME);
		dateModes.put(SnapshotOptionsPanel.ON_DATE_LABEL, DateMode.ON_DATE);
		dateModes.put(SnapshotOptionsPanel.BETWEEN_TIMES_LABEL, DateMode.BETWEEN_TWO_TIMES);
	}
	public static final String MOST_RECENT_LABEL = "Most Recent";
	public static final String POINT_IN_TIME_LABEL = "A Point In Time";
	public static final String ON_DATE_LABEL = "A Single Date";
	public static final String BETWEEN_TIMES_LABEL = "Between Two Times";
	
	/**
	 * Same structure as dateModes: one label per VersionStrategy, in both directions.
	 */
	public static final BidiMap<String, VersionStrategy> versionStrategies = new TreeBidiMap<String, VersionStrategy>();
	static {
		versionStrategies.put(SnapshotOptionsPanel.EARLIEST_LABEL, VersionStrategy.FIRST);
		versionStrategies.put(SnapshotOptionsPanel.LATEST_LABEL, VersionStrategy.LAST);
		versionStrategies.put(SnapshotOptionsPanel.ALL_LABEL, VersionStrategy.ALL);
	}
	public static final String EARLIEST_LABEL = "Earliest Version";
	public static final String LATEST_LABEL = "Latest Version";
	public static final String ALL_LABEL = "All Versions";
	public static final String HIDE_ALL_RECORDS_VERSION_STRATEGY = "hideAllRecordsVersionStrategy";
	
	/**
	 * Copied from VersionOptions; when false, both version boxes also offer All Versions.
	 */
	private Boolean latestOnly = true;

	private DateTimePicker pointInTimePicker;

	private DateTimePicker singleDatePicker;
	JComboBox<String> singleDateVersionBox;
	
	DateTimePicker rangeStartPicker;
	DateTimePicker rangeEndPicker;
	
	JComboBox<String> rangeVersionBox;
	
	/**
	 * Each list holds the panels of one input group so they can be shown or hidden together; each
	 * stays null until attach builds that group.
	 */
	private List<JPanel> pointInTimePanels;
	private List<JPanel> singleDatePanels;
	private List<JPanel> rangePanels;
	
	public SnapshotOptionsPanel() {
		// A default VersionOptions has latestOnly set to true, so All Versions is not offered.
		this(new VersionOptions());
	}
	
	public SnapshotOptionsPanel(VersionOptions vo) {
		this.latestOnly = vo.getLatestOnly();
		initialize();
	}
	
	public boolean isLatestOnly() { return latestOnly; }

	private void loadDatabaseMetadata() {
		// The snapshot name and id are cleared before the load, so the metadata is read for a
		// dataset with no snapshot set.
		this.getDataset().getOptions().setSnapshotName((String)null);
		this.getDataset().getOptions().setSnapshotId((Long)null);

		try {
			MetadataReader mdr = MetadataLoader.getInstance().load(this.getDataset());
			this.getDataset().setMetadata(mdr);
		} catch (Exception e) {
			// The dialog appears only in interactive runs; the warning is logged either way, and
			// the exception is not rethrown.
			if (RuntimeSettings.getInstance().isInteractive()) {
				new ErrorDialog(null, "Error Finding Database Metadata", e).setVisible(true);
			}
			log.warn("Error Finding Database Metadata", e);
		}
	}
	
	private void setPanelsVisible(final List<JPanel> panels, final boolean visible) {
		// The lists are null until attach builds the groups, so earlier calls do nothing.
		if(null == panels)
			return;
		
		for(JPanel p : panels)
			p.setVisible(visible);
	}
	
	private GridBagConstraints gridConstraints(int x, int padLeft) {
		// Places a component in column x with padLeft pixels of space on its left, anchored west
		// and filling its cell; gridy keeps its default of RELATIVE.
		final GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.insets = new Insets(0, padLeft, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		return c;
	}
	
	private void buildPointInTimePanel(final JPanel tp) {
		// A single panel that holds the picker, hidden until A Point In Time is chosen.
		final JPanel fakeTimePanel = new JPanel(new GridBagLayout());
		fakeTimePanel.setOpaque(false);
		pointInTimePicker = new DateTimePicker();
		pointInTimePicker.init();
		fakeTimePanel.add(pointInTimePicker, gridConstraints(0, 5));
		fakeTimePanel.setVisible(false);
		tp.add(fakeTimePanel);
		pointInTimePanels = Arrays.asList(fakeTimePanel);
		
		pointInTimePicker.addDateChangeListener(new PointInTimeListener(this));
	}
	
	private void buildSingleDatePanel(final JPanel tp) {
		final JPanel singleTimePanel = new JPanel(new GridBagLayout());
		singleTimePanel.setOpaque(false);
		singleDatePicker = new DateTimePicker();
		singleDatePicker.init();
		singleTimePanel.add(singleDatePicker, gridConstraints(0, 5));
		tp.add(singleTimePanel);
		
		final JPanel singleDatePanel = new JPanel(new GridBagLayout());
		singleDatePanel.setOpaque(false);
		// Earliest and Latest are always offered; All Versions is added only when latestOnly is
		// false.
		singleDateVersionBox = new JComboBox<String>(new String[] { EARLIEST_LABEL, LATEST_LABEL });
		if (!latestOnly)
			singleDateVersionBox.addItem(ALL_LABEL);
		singleDatePanel.add(singleDateVersionBox,gridConstraints(0, 5));
		singleDatePanel.setVisible(false);
		tp.add(singleDatePanel);
		
		singleDatePanels = Arrays.asList(singleTimePanel, singleDatePanel);
		singleDatePicker.addDateChangeListener(new SingleDateListener(this));
		
		singleDateVersionBox.addActionListener(new SingleDateVersionListener(this));
	}
	
	private void buildRangePanel(final JPanel tp) {
		final JPanel rangeTimePanel = new JPanel(new GridBagLayout());
		rangeTimePanel.setOpaque(false);
		rangeStartPicker = new RangeStartPicker(this);
		rangeStartPicker.init();
		rangeTimePanel.add(rangeStartPicker, gridConstraints(0, 5));
		// The range row reads as start picker, the word to, then end picker, in columns 0, 1 and
		// 2.
		rangeTimePanel.add(new JLabel("to"), gridConstraints(1, 5));
		rangeEndPicker = new RangeEndPicker(this);
		rangeEndPicker.init();
		rangeTimePanel.add(rangeEndPicker, gridConstraints(2, 5));
		rangeTimePanel.setVisible(false);
		tp.add(rangeTimePanel);
		
		final JPanel rangeVersionPanel = new JPanel(new GridBagLayout());
		rangeVersionPanel.setOpaque(false);
		rangeVersionBox = new JComboBox<String>(new String[] { EARLIEST_LABEL, LATEST_LABEL });
		if (!latestOnly)
			rangeVersionBox.addItem(ALL_LABEL);
		rangeVersionPanel.add(rangeVersionBox, gridConstraints(1, 5));
		rangeVersionPanel.setVisible(false);
		tp.add(rangeVersionPanel);
		
		rangePanels = Arrays.asList(rangeTimePanel, rangeVersionPanel);
		
		rangeStartPicker.addDateChangeListener(new RangeStartListener(this));
		rangeEndPicker.addDateChangeListener(new RangeEndListener(this));
		rangeVersionBox.addActionListener(new RangeVersionListener(this));
	}
	
	private void buildExportPanel(final JPanel tp) {
		final JButton button = new JButton(Branding.getIcon(IconType.EDIT));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.addActionListener(new EditButtonListener(this));
		tp.add(new JLabel("Snapshot Export: "));
		tp.add(button);
		// Item order sets the drop-down order; Most Recent comes first and is therefore the
		// default selection.
		exportModeBox = new JComboBox<String>(new String[] { MOST_RECENT_LABEL, POINT_IN_TIME_LABEL, ON_DATE_LABEL, BETWEEN_TIMES_LABEL });
		tp.add(exportModeBox);
		
		exportModeBox.addActionListener(new DateModeListener(this));
	}
	
	/**
	 * Updates the dataset's date mode and which of the input components are visible, based on the options chosen.
	 */
	final void updateVisiblePanels() {
		// Labels are matched with equals; Most Recent has no dateModes entry, so it gives a null
		// date mode and falls to the last branch, which hides all three groups.
		String sel = (String)exportModeBox.getSelectedItem();
		
		if(LATEST_LABEL.equals(sel))
			getDataset().getOptions().setDateMode( (DateMode)null );
		else
			getDataset().getOptions().setDateMode( dateModes.get(sel) );
		
		if(POINT_IN_TIME_LABEL.equals(sel)) {
			setPanelsVisible(rangePanels, false);
			setPanelsVisible(pointInTimePanels, true);
			setPanelsVisible(singleDatePanels, false);
			// The pickers are loaded from the stored options, so switching modes shows the dates
			// already saved rather than whatever the picker last held.
			pointInTimePicker.setDate( getDataset().getOptions().getStartDate() );
		} else if(ON_DATE_LABEL.equals(sel)) {
			setPanelsVisible(rangePanels, false);
			setPanelsVisible(pointInTimePanels, false);
			setPanelsVisible(singleDatePanels, true);
			// getKey maps the stored strategy back to its label, for example LAST to Latest
			// Version.
			singleDateVersionBox.setSelectedItem( versionStrategies.getKey( getDataset().getOptions().getVersionStrategy() ) );
			singleDatePicker.setDate( getDataset().getOptions().getStartDate() );
		} else if(BETWEEN_TIMES_LABEL.equals(sel)) {
			setPanelsVisible(rangePanels, true);
			setPanelsVisible(pointInTimePanels, false);
			setPanelsVisible(singleDatePanels, false);
			rangeVersionBox.setSelectedItem( versionStrategies.getKey( getDataset().getOptions().getVersionStrategy() ) );
			rangeStartPicker.setDate( getDataset().getOptions().getStartDate() );
			// Only range mode uses the end date, so only this branch loads it.
			rangeEndPicker.setDate( getDataset().getOptions().getEndDate() );
		} else {
			setPanelsVisible(rangePanels, false);
			setPanelsVisible(pointInTimePanels, false);
			setPanelsVisible(singleDatePanels, false);
		}
	}
	
	public void attach(Dataset ds, SnapshotChooser dcsp, JPanel tp) {
		// Stored before anything else, because the build steps and the final selection read
		// getDataset.
		dataset = ds;
		
		// Subscribes on every call, before the initialized check.
		dcsp.addListener(this);

		if (initialized) {
			// Components are already built; only reload the metadata for the new dataset.
			loadDatabaseMetadata();
			return;
		}
		
		// The groups are added to tp in this order: export row, point in time, single date, range.
		buildExportPanel(tp);
		buildPointInTimePanel(tp);
		buildSingleDatePanel(tp);
		buildRangePanel(tp);

		ExportModeListener eml = new ExportModeListener(this);
		// Registered before the preselection below, because setSelectedItem fires an action event
		// that runs updateVisiblePanels.
		exportModeBox.addActionListener(eml);
		
		// Preselect the mode that matches the dataset's current date mode.
		String selected = MOST_RECENT_LABEL;

		// Scans the labels in sorted order for the one whose DateMode equals the dataset's. A null
		// mode matches none and leaves Most Recent; for example, BETWEEN_TWO_TIMES selects Between
		// Two Times.
		for ( String mode : dateModes.keySet() )
			if ( dateModes.get(mode) == ds.getOptions().getDateMode() ) {
				selected = mode;
				break;
			}
		
		// JComboBox fires an action event here even when the item is unchanged, so the date mode
		// and panel visibility are always synced to the dataset.
		exportModeBox.setSelectedItem(selected);
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	private void initialize() { /* nop */ }
	
	public Dataset getDataset() {
		return dataset;
	}
	
	public VersionStrategy parseVersionStrategy(String uiLabel) {
		// Returns null for a label with no entry, such as Most Recent.
		return versionStrategies.get(uiLabel);
	}
	
	public String labelForVersionStrategy(final VersionStrategy versionStrategy) {
		// A null strategy shows as Latest Version; otherwise the inverse map is used, for example
		// FIRST to Earliest Version.
		if(null == versionStrategy)
			return LATEST_LABEL;
		
		return versionStrategies.getKey(versionStrategy);
	}
	
	public DateMode parseDateMode(String uiLabel) {
		return dateModes.get(uiLabel);
	}
	
	public String labelForDateMode(final DateMode mode) {
		// The inverse of parseDateMode, with null mapped to Most Recent, the one export label
		// missing from dateModes.
		if(null == mode)
			return MOST_RECENT_LABEL;
		
		return dateModes.getKey(mode);
	}

	@Override
	public void onSnapshotSelected(String name, long id) {
		// Only the name is kept; the id is not stored.
		selectedName = name;
	}
}
