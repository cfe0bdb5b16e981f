/*
 * Base class for archive filters that pick record Ids from a replica database and pass them on in
 * batches. Within this class every entry point ends in findDeepMatches. The single-record and list
 * variants wrap their arguments in an ArchiveRequest, and findMatches collects the handler's
 * output into a set. The base findDeepMatches builds a query from the object's metadata, limits it
 * to the request's date range on the first timestamp field found, and runs it with a
 * QueryArchiveCallback that forwards each batch of rows to the handler. Subclasses change what is
 * selected by overriding createRecordFilterModel or findDeepMatches.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.archive.DefaultArchiveControl;
import com.zalroro.sfdc.copyforce.archive.FieldFilter;
import com.zalroro.sfdc.copyforce.archive.IArchiveFilter;
import com.zalroro.sfdc.copyforce.metadata.FieldMetadata;
import com.zalroro.sfdc.copyforce.metadata.MetadataRegistry;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;
import com.zalroro.sfdc.partner.LoginManager;
import com.renrazo.copystormdatabase.querytool.QueryCallback;
import com.renrazo.copystormdatabase.querytool.QueryDefinition;
import com.renrazo.copystormdatabase.querytool.QueryFactory;
import com.renrazo.copystormdatabase.querytool.QueryOptions;
import com.renrazo.copystormdatabase.querytool.QueryRunner;
import com.renrazo.copystormdatabase.util.ValueFormatter;
import com.renrazo.copystormdatabase.util.recordfilter.FilterCondition;
import com.renrazo.copystormdatabase.util.recordfilter.FilterOperator;
import com.renrazo.copystormdatabase.util.recordfilter.RecordFilterModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbstractArchiveFilter implements IArchiveFilter {

	@Override
	public boolean isMatch(JdbcTemplate template, String objectName, String recordId, ArchiveContext control) {
		// A record matches when the single-Id search returns at least one Id.
		return findMatches(template, objectName, Arrays.asList(recordId), control).size() > 0;
	}

	@Override
	public boolean isMatch(JdbcTemplate template, String objectName, String recordId) {
		// Overloads that take no context use a new DefaultArchiveControl.
		return isMatch(template, objectName, recordId, new DefaultArchiveControl());
	}

	@Override
	public List<String> findMatches(JdbcTemplate template, String objectName, List<String> ids) {
		return findMatches(template, objectName, ids, new DefaultArchiveControl());
	}

	@Override
	public List<String> findMatches(JdbcTemplate template, String objectName, List<String> ids, ArchiveContext control) {
		// The request is built with a null session as its second argument, so only the template,
		// object name and Ids are set.
		ArchiveRequest request = new ArchiveRequest(template, null, objectName);
		request.setIds(ids);
		return findMatches(request, control);
	}

	/**
	 * Returns the field for the first name in LoginManager.dateFields that the object has, so the
	 * order of that list sets the priority; returns null when the object has none of them.
	 */
	protected FieldMetadata findTimestampField(ObjectMetadata metadata) {
		for (String dateField : LoginManager.dateFields) {
			FieldMetadata f = metadata.findField(dateField);
			if (null != f) {
				return f;
			}
		}
		return null;
	}

	protected RecordFilterModel createRecordFilterModel(ObjectMetadata metadata, ArchiveRequest request) {
		RecordFilterModel model = new RecordFilterModel();
		FieldMetadata timestampField = findTimestampField(metadata);
		// Without a timestamp field the model stays empty and the request's date range is not
		// applied.
		if (null != timestampField) {
			if (null != request.getStartDate()) {
				// Both bounds are inclusive, so a record stamped exactly at the start or end date
				// matches.
				model.add(new FilterCondition(Arrays.asList(timestampField.getName()), FilterOperator.GREATERTHANEQUAL,
						ValueFormatter.format(request.getStartDate())));
			}
			if (null != request.getEndDate()) {
				model.add(new FilterCondition(Arrays.asList(timestampField.getName()), FilterOperator.LESSTHANEQUAL,
						ValueFormatter.format(request.getEndDate())));
			}
		}
		return model;
	}

	@Override
	public List<String> findMatches(final ArchiveRequest request, ArchiveContext control) {
		// A HashSet drops duplicate Ids and does not keep query order.
		final Set matches = new HashSet();
		findDeepMatches(request, new SetCollectingBatchHandler(this, matches), control);
		return new ArrayList<String>(matches);
	}

	@Override
	public void findDeepMatches(final ArchiveRequest request, final ArchiveBatchHandler batchHandler, ArchiveContext control) {
		MetadataRegistry reader = MetadataRegistry.getInstance();
		QueryRunner runner;

		DataSource dataSource = request.getJdbcTemplate().getDataSource();
		ObjectMetadata metadata = reader.getMetadata(dataSource, request.getObjectName());
		if( null == metadata ) {
			// No metadata for this object
			return;
		}
		RecordFilterModel filterModel = createRecordFilterModel(metadata, request);
		QueryDefinition definition = new QueryDefinition();
		definition.setBatchSize(request.getBatchSize());
		definition.setObjectName(metadata.getName());
		definition.setFilterModel(filterModel);
		// The callback wraps each fetched batch of rows in an ArchiveBatch and passes it to the
		// handler.
		QueryCallback callback = new QueryArchiveCallback(this, request, batchHandler, control, metadata);
		QueryOptions options = new QueryOptions();

		runner = QueryFactory.create(MetadataRegistry.getInstance(), dataSource, options);
		// A null Id list means the whole object is queried; otherwise only the given Ids are
		// tested against the filter.
		if (null == request.getIds()) {
			runner.run(definition, callback);
		} else {
			runner.run(definition, request.getIds(), callback);
		}
	}

	@Override
	public void findDeepMatches(final ArchiveRequest request, final FieldFilter filter, ArchiveContext control) {
		// Matches are added to the given FieldFilter in chunks, and begin is called on it only
		// after the search has finished.
		findDeepMatches(request, new KeyedBatchHandler(this, filter), control);
		filter.begin(request.getObjectName());
	}

}
