/*
 * Contract for a configurable JDBC connection model. Besides creating connections and data
 * sources, it can hand out a cached data source, report whether that cache is valid, build the
 * matching connect tool, and copy itself. The PROP_ constants name the model's properties:
 * connect, schema, credential type and type.
 */
package com.zalroro.sfdc.connect;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;

public interface IJDBCConnectionModel extends
ConfigurableModel<ConnectionModelBean, IJDBCConnectionModelListener, IJDBCConnectionModelDecorator> {

	public static final String PROP_CONNECT = "connect";
	public static final String PROP_SCHEMA = "schema";
	public static final String PROP_CREDENTIAL_TYPE = "credentialType";
	public static final String PROP_TYPE = "type";


	boolean canSelectSchema();

	Connection createConnection() throws SQLException;

	DataSource createDataSource();

	DataSource createDataSourceWithProgress(boolean runWithProgress) throws Exception;

	boolean isCachedDataSourceValid();

	DataSource getCachedDataSource();

	DataSource getCachedDataSource(boolean doVerify) throws Exception;

	IJDBCConnectTool makeConnectTool();

	IJDBCConnectionModel copy() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ParserConfigurationException;

	@Override
	void setEnabledUI(boolean enabled);

}
