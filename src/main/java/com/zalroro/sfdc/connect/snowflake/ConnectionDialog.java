/*
 * Splits the stored Snowflake connection string into host and database fields, then joins the
 * edited fields back into it when OK is pressed. The dialog is modal, and isCancelled tells the
 * caller whether OK ran. Cancel and closing the window leave the settings untouched.
 */
package com.zalroro.sfdc.connect.snowflake;

import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

import com.zalroro.sfdc.connect.FormLayoutHelper;

/**
 * Builds a Snowflake connection string of the form //hostname/databaseName from its parts. The
 * fields start from the settings' connection string, and OK stores the new one there.
 */
public class ConnectionDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  JTextField hostField = new JTextField(30);
  JTextField databaseField = new JTextField(30);
  JButton okButton = new JButton("OK");
  /**
   * Starts true, so closing by Cancel or by the window frame both count as cancelled.
   */
  private boolean cancelled = true;

  public ConnectionDialog(Frame owner, SnowflakeSettings settings) {
    super(owner, "Snowflake Connection", true);
    // For "//acct.snowflakecomputing.com/SALES" the host becomes "acct.snowflakecomputing.com" and
    // the database "SALES". With no slash left after the prefix, the whole rest is the host and
    // the database is empty.
    String current = StringUtils.removeStart(settings.getConnectionString(), "//");
    hostField.setText(StringUtils.substringBefore(current, "/"));
    databaseField.setText(StringUtils.substringAfter(current, "/"));

    FormLayoutHelper layout = new FormLayoutHelper();
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(layout.createLabel("Host", "Snowflake host name, such as account.snowflakecomputing.com"), layout.labelConstraints(0, 0));
    panel.add(hostField, layout.fieldConstraints(1, 0));
    panel.add(layout.createLabel("Database", "Name of the database"), layout.labelConstraints(0, 1));
    panel.add(databaseField, layout.fieldConstraints(1, 1));

    JButton cancelButton = new JButton("Cancel");
    okButton.addActionListener(e -> {
      // The flag is set and the settings written before dispose, so they are already in place once
      // the dialog closes.
      cancelled = false;
      settings.setConnectionString(getConnectionString());
      dispose();
    });
    cancelButton.addActionListener(e -> dispose());
    JPanel buttons = new JPanel();
    buttons.add(okButton);
    buttons.add(cancelButton);
    panel.add(buttons, layout.fillerConstraints(0, 2));

    setContentPane(panel);
    pack();
    setLocationRelativeTo(owner);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public String getConnectionString() {
    // Both parts are trimmed. Empty fields give "///" rather than an empty string.
    return "//" + hostField.getText().trim() + "/" + databaseField.getText().trim();
  }
}
