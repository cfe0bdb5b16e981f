/*
 * Finds the ids of an object's copy-table records that meet a filter and streams them to a
 * callback. Each filter condition becomes a column comparison whose parameter is converted to the
 * column's type. The first run uses keyset paging: each batch asks for ids after the last one
 * returned, until a batch comes back empty. The second run checks a given id list in chunks, using
 * an IN list. Any exception ends a run and goes to onError.
 */
package com.renrazo.copystormdatabase.querytool;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import com.renrazo.copystormdatabase.util.recordfilter.FilterCondition;
import com.zalroro.sfdc.connect.DatabaseType;
import com.zalroro.sfdc.connect.SqlDialect;
import com.zalroro.sfdc.copyforce.metadata.FieldMetadata;
import com.zalroro.sfdc.copyforce.metadata.MetadataReader;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;

/**
 * Runs a query definition over the object's copy table and hands the ids found to the callback,
 * one batch at a time in id order. Failures go to the callback's onError.
 */
public class QueryRunner {
	private MetadataReader metadata;
	private JdbcTemplate jdbcTemplate;

	QueryRunner(MetadataReader metadata, DataSource dataSource) {
		this.metadata = metadata;
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * Finds every matching record, reading each batch after the last id of the one before.
	 */
	public void run(QueryDefinition definition, QueryCallback callback) {
		try {
			DatabaseType type = DatabaseType.fromJdbcTemplate(jdbcTemplate);
			String lastId = null;
			while (!callback.isCancelled()) {
				List<Object> values = new ArrayList<Object>();
				List<String> conditions = conditions(definition, values);
				if (null != lastId) {
					conditions.add("Id>?");
					values.add(lastId);
				}
				String sql = SqlDialect.getInstance().wrapWithLimit(type, select(definition, conditions) + " ORDER BY Id", values,
						definition.getBatchSize());
				List<ResultRow> rows = query(sql, values);
				// An empty batch ends the paging. If the run is cancelled while the query is
				// running, the rows just read are dropped and not passed on.
				if (rows.isEmpty() || callback.isCancelled()) {
					break;
				}
				callback.onRows(rows);
				// Ordering by Id makes the last row's id the largest, so the next batch starts
				// after it. For example, batch size 2 over ids a, b, c reads [a, b], then [c],
				// then nothing.
				lastId = rows.get(rows.size() - 1).getId();
			}
		} catch (Exception ex) {
			callback.onError("Query of " + definition.getObjectName() + " failed", ex);
		}
	}

	/**
	 * Finds the matching records among the ids, a batch of ids at a time.
	 */
	public void run(QueryDefinition definition, List<String> ids, QueryCallback callback) {
		try {
			// partition splits 2500 ids with batch size 1000 into chunks of 1000, 1000 and 500. An
			// empty list runs no query, and a batch size below 1 makes partition throw, which goes
			// to onError.
			for (List<String> batch : ListUtils.partition(ids, definition.getBatchSize())) {
				if (callback.isCancelled()) {
					break;
				}
				List<Object> values = new ArrayList<Object>();
				List<String> conditions = conditions(definition, values);
				// One placeholder per id: three ids give "Id IN (?,?,?)".
				conditions.add("Id IN (" + StringUtils.repeat("?", ",", batch.size()) + ")");
				values.addAll(batch);
				List<ResultRow> rows = query(select(definition, conditions) + " ORDER BY Id", values);
				if (!rows.isEmpty()) {
					callback.onRows(rows);
				}
			}
		} catch (Exception ex) {
			callback.onError("Query of " + definition.getObjectName() + " failed", ex);
		}
	}

	private List<ResultRow> query(String sql, List<Object> values) {
		return jdbcTemplate.query(sql, (rs, rowNum) -> new ResultRow(rs.getString(1)), values.toArray());
	}

	private String select(QueryDefinition definition, List<String> conditions) {
		ObjectMetadata object = object(definition);
		return "SELECT Id FROM " + object.getCopyForceName()
				+ (conditions.isEmpty() ? "" : " WHERE " + StringUtils.join(conditions, " AND "));
	}

	private ObjectMetadata object(QueryDefinition definition) {
		// An object with no copy table in this data source throws here, and the run methods pass
		// that to onError.
		ObjectMetadata object = metadata.getMetadata(jdbcTemplate.getDataSource(), definition.getObjectName());
		if (null == object) {
			throw new IllegalArgumentException("No copy table for " + definition.getObjectName());
		}
		return object;
	}

	/**
	 * One SQL condition per filter condition, its value converted to the column's type.
	 */
	private List<String> conditions(QueryDefinition definition, List<Object> values) {
		ObjectMetadata object = object(definition);
		List<String> conditions = new ArrayList<String>();
		for (FilterCondition condition : definition.getFilterModel().getConditions()) {
			String path = StringUtils.join(condition.getFieldPath(), ".");
			FieldMetadata field = object.findField(path);
			if (null == field) {
				throw new IllegalArgumentException("No field " + path + " in " + object.getName());
			}
			conditions.add(field.getCopyForceName() + condition.getOperator().getSql() + "?");
			values.add(convert(field, condition.getValue()));
		}
		return conditions;
	}

	private static Object convert(FieldMetadata field, String value) {
		switch (field.getType()) {
		case Types.BOOLEAN:
		case Types.BIT:
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, null
			// included, gives false.
			return Boolean.valueOf(value);
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			// The value must be an ISO-8601 instant ending in Z; a plain year-month-day date makes
			// Instant.parse throw.
			return Timestamp.from(Instant.parse(value));
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return new BigDecimal(value);
		default:
			return value;
		}
	}
}
