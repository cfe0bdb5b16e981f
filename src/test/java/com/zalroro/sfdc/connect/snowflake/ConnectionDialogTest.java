/*
 * Checks that ConnectionDialog reads the host out of the settings' existing connection string and
 * reports itself cancelled until OK is pressed. On OK it rebuilds the string as //host/database,
 * trimming the database, and writes the result back into the same settings object.
 */
package com.zalroro.sfdc.connect.snowflake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectionDialogTest {

	@Test
	void buildsTheConnectionStringFromHostAndDatabase() {
		SnowflakeSettings settings = new SnowflakeSettings();
		settings.setConnectionString("//old.host/OLD");
		ConnectionDialog dialog = new ConnectionDialog(null, settings);
		assertTrue(dialog.isCancelled());
		assertEquals("old.host", dialog.hostField.getText());

		dialog.hostField.setText("acme.snowflakecomputing.com");
		dialog.databaseField.setText(" SALES ");
		// doClick runs the OK action listeners on this thread, so the results can be asserted
		// right after it returns.
		dialog.okButton.doClick();
		assertFalse(dialog.isCancelled());
		assertEquals("//acme.snowflakecomputing.com/SALES", dialog.getConnectionString());
		assertEquals("//acme.snowflakecomputing.com/SALES", settings.getConnectionString());
	}
}
