/*
 * Fills a combo box with the main-database label, followed by archive policy names read through a
 * JdbcTemplate on the connection's cached data source. It also keeps a map from each name to its
 * id. A user selection reaches SelectionChangeListener, which defers a SnapshotLoader that calls
 * fireSnapshotSelected for every registered SnapshotListener. selectSnapshot moves the box only
 * when the given name and id agree with the map.
 */
package com.renrazo.copystormdatabase.util.ui.dataset;

import com.zalroro.sfdc.connect.ConnectionSettings;
import com.zalroro.sfdc.copyforce.archive.ArchivePolicy;
import com.zalroro.sfdc.copyforce.archive.PolicyDao;
import com.zalroro.swing.branding.Branding;
import com.zalroro.swing.branding.IconType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import org.springframework.jdbc.core.JdbcTemplate;

public class DatabaseChooser implements SnapshotChooser {
	private static final long serialVersionUID = 1L;

	public static final String DATABASE_LABEL = "CopyStorm Database";

	/**
	 * Loaded once, when the class initializes, and shared by the renderer.
	 */
	static ImageIcon databaseIcon = Branding.getIcon(IconType.DATABASE);
	static ImageIcon snapshotIcon = Branding.getIcon(IconType.SNAPSHOT);
	
	JdbcTemplate jdbcTemplate = null;
	
	DatabaseCellRenderer renderer = null;
	
	List<SnapshotListener> listeners = new ArrayList<SnapshotListener>();
	
	private Map<String, Long> databaseIds = new HashMap<String, Long>();
	
	JComboBox<String> comboBox = new JComboBox<String>();
	
	public DatabaseChooser(ConnectionSettings cs) {
		jdbcTemplate = new JdbcTemplate(cs.getDatabase().getCachedDataSource());
		
		renderer = new DatabaseCellRenderer(this);
		comboBox.setRenderer(renderer);
		
		comboBox.removeAllItems();
		comboBox.addItem(DATABASE_LABEL);
	
		loadDatabases();

		// Registered only after loading, so filling the box and the initial selection never start
		// a snapshot load.
		comboBox.addItemListener(new SelectionChangeListener(this));
	}
	
	public JComboBox<String> getComboBox() {
		return comboBox;
	}
	
	@Override
	public void addListener(SnapshotListener l) {
		listeners.add(l);
	}
	
	public void fireSnapshotSelected(String name, Long snapshotId) {
		for(SnapshotListener l : listeners)
			l.onSnapshotSelected(name, snapshotId);
	}
	
	public DatabaseCellRenderer getRenderer() {
		return renderer;
	}
	
	public Map<String, Long> getDatabaseIds() {
		// Returns the live map, not a copy.
		return databaseIds;
	}
	
	private void loadDatabases() {
		PolicyDao odao = new PolicyDao(jdbcTemplate);
		// -1 stands for the main database
		databaseIds.put(DATABASE_LABEL, -1L);
		
		for (ArchivePolicy r : odao.getAllPolicies()) {
			// This one policy name, matched ignoring case, is left out of both the box and the
			// map.
			if (r.getName().equalsIgnoreCase("Default Record Overflow"))
				continue;
			comboBox.addItem(r.getName());
			// A repeated policy name overwrites the earlier id here but appears twice in the box.
			databaseIds.put(r.getName(), r.getId());
		}
		comboBox.setSelectedItem(DATABASE_LABEL);
	}

	@Override
	public void selectSnapshot(String archiveName, Long snapshotId) {
		// An unknown name maps to null, so a non-null id never matches it; for example,
		// (DATABASE_LABEL, -1L) selects the first entry, while (DATABASE_LABEL, 5L) is ignored.
		if (!Objects.equals(databaseIds.get(archiveName), snapshotId))
			return;
		comboBox.setSelectedItem(archiveName);
	}
}
