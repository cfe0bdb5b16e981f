/*
 * Plugs Snowflake into the shared connection framework. It registers one SnowflakeSettings object
 * with the base class and reports support for direct connect and schema selection. It lets the
 * user build the connection string in a ConnectionDialog, whose result is written into the base
 * class's connection string editor.
 */
package com.zalroro.sfdc.connect.snowflake;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.zalroro.sfdc.connect.BaseConnection;

public class SnowflakeConnection extends BaseConnection {
  /**
   * The same instance is registered in the constructor and passed to every dialog, so the base
   * class and the dialog work on one object.
   */
  private SnowflakeSettings settings = new SnowflakeSettings();
  
  public SnowflakeConnection() {
    addSettings(settings);
  }
  
  @Override
  public String getDisplayName() {
    return "Snowflake";
  }

  @Override
  protected String getDescription() {
    // The description is an HTML fragment, so tags such as ul and li are part of the text.
    return "Connection string that will use to to connect to Snowflake.<br>" +
           "Typically it is in this form:<ul><li>//hostname/databaseName</li></ul>" +
           "<p>For additional information see the Snowflake JDBC documentation.";
  }

  @Override
  public boolean supportsDirectConnect() {
    return true;
  }

  @Override
  public boolean canSelectSchema() {
    return true;
  }
  

  @Override
  public void showConnectionDialog() {
    ConnectionDialog dialog = new ConnectionDialog(getOwnerFrame(), settings);    
    dialog.setVisible(true);
    // A cancelled dialog leaves the editor and the controls untouched.
    if (!dialog.isCancelled()) {
      String connectionString = dialog.getConnectionString();
      getConnectionStringEditor().setValue(connectionString);
      refreshControls();
    }
  }
  
  /**
   * Both XML methods only delegate, so nothing beyond what the base class stores is saved or
   * restored here.
   */
  @Override
  public void saveToXml(Document document, Element element, boolean save) {
    super.saveToXml(document, element, save);
  }
  
  @Override
  public void loadFromXml(Element element) {
    super.loadFromXml(element);
  }
}
