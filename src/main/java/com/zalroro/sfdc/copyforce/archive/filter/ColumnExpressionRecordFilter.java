/*
 * Archive filter that adds a record filter expression, parsed once at construction, to the base
 * date-range conditions.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.archive.ArchiveBatchHandler;
import com.zalroro.sfdc.copyforce.archive.ArchiveContext;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;
import com.renrazo.copystormdatabase.util.recordfilter.RecordFilterModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ColumnExpressionRecordFilter extends AbstractArchiveFilter {

	private static Log LOG = LogFactory.getLog(ColumnExpressionRecordFilter.class);

	private String expression;
	private RecordFilterModel filterModel = new RecordFilterModel();

	public ColumnExpressionRecordFilter(String expression) {
		this.expression = expression;
		try {
			// A parse failure is logged and leaves filterModel null, which later makes
			// findDeepMatches return without querying or calling the handler.
			this.filterModel.load(this.expression);
		} catch (Exception e) {
			LOG.error("Expression cannot be parsed " + this.expression, e);
			filterModel = null;
		}
	}

	@Override
	protected RecordFilterModel createRecordFilterModel(ObjectMetadata metadata, ArchiveRequest request) {
		// The base builds a new model on each call and the parsed expression is added to it after
		// the date conditions, so the stored model is not the one that receives conditions.
		RecordFilterModel filterModel = super.createRecordFilterModel(metadata, request);
		if (null != this.filterModel) {
			filterModel.add(this.filterModel);
		}
		return filterModel;
	}

	@Override
	public void findDeepMatches(final ArchiveRequest request, final ArchiveBatchHandler batchHandler, ArchiveContext control) {
		if (null == this.filterModel) {
			return;
		}
		super.findDeepMatches(request, batchHandler, control);
	}
}
