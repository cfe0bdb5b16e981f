/*
 * Builds a SearchPanel over an in-memory H2 database that holds the archive schema and three
 * policies, then checks that its checkboxes and the shared SearchSettings stay in step in both
 * directions. The find helper collects the panel's checkboxes in tree order. The first box tracks
 * whether the database itself is searched, and the rest follow the policies in insert order.
 * Clicking boxes must update the settings and the panel's SnapshotPanel together.
 */
package com.renrazo.copystormdatabase.util.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.renrazo.copystormdatabase.util.SearchSettings;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

class SearchPanelTest {

	/**
	 * Walks the component tree depth-first and appends each component of the given type. It does
	 * not descend into a component that already matched, because of the else-if, and it returns
	 * the same list it was given.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	@Test
	void listsPoliciesTicksStoredIdsAndKeepsSettingsInStep() {
		// suppressClose is true, so the one connection stays open, and the in-memory database
		// lives on across the populator, the template and the panel.
		SingleConnectionDataSource ds = new SingleConnectionDataSource("jdbc:h2:mem:search", "sa", "", true);
		new ResourceDatabasePopulator(new ClassPathResource("com/zalroro/sfdc/copyforce/archive/ArchiveSchema.sql")).execute(ds);
		new JdbcTemplate(ds).update("INSERT INTO CopyForceArchivePolicy (name, description, active) VALUES"
				+ " ('Daily', 'Every day', TRUE), ('Weekly', NULL, TRUE), ('Old', NULL, FALSE)");
		SearchSettings settings = new SearchSettings();
		// Id 2 is the second inserted policy, Weekly, so the panel should open with Weekly ticked.
		settings.addSnapshotIds(2L);

		SearchPanel panel = new SearchPanel(ds, settings);
		List<JCheckBox> boxes = find(panel, JCheckBox.class, new ArrayList<JCheckBox>());
		// Skipping the first box leaves the policy boxes, listed in insert order whether active or
		// not.
		assertEquals(List.of("Daily", "Weekly", "Old"), boxes.stream().skip(1).map(JCheckBox::getText).toList());
		// The database box is on by default, and of the three policy boxes only Weekly, id 2, is
		// ticked.
		assertEquals(List.of(true, false, true, false), boxes.stream().map(JCheckBox::isSelected).toList());

		// Trace: untick the database box, tick Daily (id 1), tick Old (id 3), untick Weekly (id
		// 2), which leaves ids 1 and 3.
		boxes.get(0).doClick();
		boxes.get(1).doClick();
		boxes.get(3).doClick();
		boxes.get(2).doClick();
		assertFalse(settings.isSearchDatabase());
		assertEquals(Set.of(1L, 3L), settings.getSnapshotIds());
		assertArrayEquals(new Long[] { 1L, 3L }, find(panel, SnapshotPanel.class, new ArrayList<SnapshotPanel>()).get(0).getSelectedIds());
	}
}
