/*
 * Holds a single connection string on top of the shared ConnectionSettings. It stays null until it
 * is set.
 */
package com.zalroro.sfdc.connect.snowflake;

import com.zalroro.sfdc.connect.ConnectionSettings;

public class SnowflakeSettings extends ConnectionSettings {
  private String connectionString = null;

  public String getConnectionString() {
    return connectionString;
  }
  public void setConnectionString(String connectionString) {
    this.connectionString = connectionString;
  }
}
