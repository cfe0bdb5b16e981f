/*
 * Archive filter that limits the base date-range query to records whose IsDeleted field equals
 * True.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

import com.zalroro.sfdc.copyforce.archive.ArchiveRequest;
import com.zalroro.sfdc.copyforce.metadata.FieldMetadata;
import com.zalroro.sfdc.copyforce.metadata.ObjectMetadata;
import com.renrazo.copystormdatabase.util.recordfilter.FilterCondition;
import com.renrazo.copystormdatabase.util.recordfilter.FilterOperator;
import com.renrazo.copystormdatabase.util.recordfilter.RecordFilterModel;

import java.util.Arrays;

public class DeletedRecordFilter extends AbstractArchiveFilter {

	public DeletedRecordFilter(String configXml) {
	}

	@Override
	protected RecordFilterModel createRecordFilterModel(ObjectMetadata metadata, ArchiveRequest request) {
		RecordFilterModel filterModel = super.createRecordFilterModel(metadata, request);
		// Objects without an IsDeleted field get no extra condition, so for them every record in
		// the date range matches.
		FieldMetadata field = metadata.findField("IsDeleted");
		if (null != field) {
			filterModel.add(new FilterCondition(Arrays.asList(field.getName()), FilterOperator.EQUALS, "True"));
		}
		return filterModel;
	}

}
