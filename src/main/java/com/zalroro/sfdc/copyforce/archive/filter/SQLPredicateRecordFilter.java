/*
 * Archive filter that selects Ids with SQL built here against the object's replica table, joining
 * the configured SQL predicate with the request's date range. Without explicit Ids it pages
 * through the whole table in ascending Id order, using the row-limit syntax of the detected
 * database. With Ids it checks them in chunks through an IN list. Each non-empty result page goes
 * to the batch handler as its own ArchiveBatch.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.connect.DatabaseType;
import com.zalroro.sfdc.copyforce.archive.ArchiveBatch;
import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.metadata.FieldMetadata;
import com.zalroro.sfdc.copyforce.metadata.MetadataRegistry;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class SQLPredicateRecordFilter extends AbstractArchiveFilter {

	private String predicate;

	public SQLPredicateRecordFilter(String configXml) {
		// The constructor argument is used as a SQL boolean expression and is wrapped in
		// parentheses when added to the conditions.
		predicate = configXml;
	}

	@Override
	public void findDeepMatches(final ArchiveRequest request, final ArchiveBatchHandler batchHandler, ArchiveContext control) {
		JdbcTemplate template = request.getJdbcTemplate();
		MetadataRegistry reader = MetadataRegistry.getInstance();
		if( !reader.isAvailable(template.getDataSource(), request.getObjectName())) {
			return;
		}
		
		ObjectMetadata metadata = reader.getMetadata(template.getDataSource(), request.getObjectName());
		
		FieldMetadata timestampField = findTimestampField(metadata);
		// values holds one bind value for each ? in conditions, in the same order, so the two
		// lists must be appended together.
		List values = new ArrayList();
		List conditions = new ArrayList();
		if (!StringUtils.isBlank(predicate)) {
			conditions.add("(" + predicate + ")");
		}
		if (null != timestampField) {
			if (null != request.getStartDate()) {
				conditions.add(timestampField.getCopyForceName() + ">=?");
				values.add(request.getStartDate());
			}
			if (null != request.getEndDate()) {
				conditions.add(timestampField.getCopyForceName() + "<=?");
				values.add(request.getEndDate());
			}
		}

		String sqlTemplate = "SELECT Id FROM " + metadata.getCopyForceName();

		if (null == request.getIds()) {
			String lastId = "000000000000000000";
			DatabaseType type = DatabaseType.fromJdbcTemplate(template);
			int batchSize = request.getBatchSize();
			// Keyset paging: each query asks for the next batchSize Ids greater than the last Id
			// of the previous page, so with a batch size of 500 the second query binds the 500th
			// Id returned by the first.
			while (true) {
				Thread.yield();
				// Cancellation is checked both before and after each query.
				if (control.isCancelled()) {
					break;
				}
				List whereConditions = new ArrayList(conditions);
				whereConditions.add("Id > ?");
				List queryValues = new ArrayList(values);
				queryValues.add(lastId);

				String sql = "SELECT Id FROM " + metadata.getCopyForceName() + " WHERE "
						+ StringUtils.join(whereConditions, " AND ");
				switch (type) {
				case SQLServer:
					// SQL Server puts the row limit right after SELECT: stripping the leading
					// SELECT and prefixing SELECT TOP 500 gives, for example, SELECT TOP 500 Id
					// FROM T WHERE ... ORDER BY Id ASC.
					sql = "SELECT TOP " + batchSize + sql.substring("SELECT".length()) + " ORDER BY Id ASC";
					break;
				case Oracle:
					// Oracle assigns ROWNUM before ORDER BY, so the ordered query is wrapped and
					// the limit is applied outside it.
					sql = "SELECT * FROM (" + sql + " ORDER BY Id ASC" + ") WHERE ROWNUM <= " + batchSize;
					break;
				default:
					// Any other database type gets a trailing LIMIT clause.
					sql = sql + " ORDER BY Id ASC LIMIT " + batchSize;
				}

				List<String> rows = template.queryForList(sql, String.class, queryValues.toArray());

				Thread.yield();
				// An empty page ends the loop, which is the only exit apart from cancellation.
				if (control.isCancelled() || rows.isEmpty()) {
					break;
				}

				ArchiveBatch batch = new ArchiveBatch();
				batch.add(request.getObjectName(), rows);
				batchHandler.handle(request, batch, control);

				// Because of the ORDER BY, the last row holds the largest Id of the page.
				lastId = rows.get(rows.size() - 1);
			}
			return;
		}

		// Explicit Ids are split into chunks of batchSize, so 1200 Ids with a batch size of 500
		// give queries with 500, 500 and 200 placeholders; ListUtils.partition rejects a size that
		// is not positive.
		for (List<String> list : ListUtils.partition(request.getIds(), request.getBatchSize())) {

			List whereConditions = new ArrayList(conditions);
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					placeholders.append(',');
				}
				placeholders.append('?');
			}
			whereConditions.add("Id IN (" + placeholders + ")");
			List queryValues = new ArrayList(values);
			// Id values go after the date values, matching the placeholder order in the WHERE
			// clause.
			queryValues.addAll(list);
			List<String> rows = template.queryForList(sqlTemplate + " WHERE " + StringUtils.join(whereConditions, " AND "), String.class,
					queryValues.toArray());
			// Chunks with no matching rows produce no batch.
			if (rows.isEmpty()) {
				continue;
			}
			ArchiveBatch batch = new ArchiveBatch();
			batch.add(request.getObjectName(), rows);
			batchHandler.handle(request, batch, control);
		}
	}
}
