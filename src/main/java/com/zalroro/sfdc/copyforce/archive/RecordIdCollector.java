package com.zalroro.sfdc.copyforce.archive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Set;

import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Reads archive records ordered by Salesforce id and then oldest first, and collects the ids of
 * the versions beyond the newest maxVersions of each Salesforce id.
 */
class RecordIdCollector implements RowCallbackHandler {
	final ArchivePolicyService service;
	final int maxVersions;
	final Set<Long> recordIds;

	private String salesforceId;
	private LinkedList<Long> versions = new LinkedList<Long>();

	RecordIdCollector(ArchivePolicyService service, int maxVersions, Set<Long> recordIds) {
		this.service = service;
		this.maxVersions = maxVersions;
		this.recordIds = recordIds;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String rowSalesforceId = rs.getString("salesforceId");
		if (!rowSalesforceId.equals(salesforceId)) {
			salesforceId = rowSalesforceId;
			versions.clear();
		}
		versions.add(rs.getLong("id"));
		// The oldest version kept so far becomes surplus once a newer one is past the limit.
		if (versions.size() > maxVersions) {
			recordIds.add(versions.removeFirst());
		}
	}
}
