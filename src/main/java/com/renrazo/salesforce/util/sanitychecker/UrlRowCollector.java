/*
 * Called once per query row, it keeps only rows whose second column is a non-blank URL starting
 * with http, adding each to the shared list with the first column as its id.
 */
package com.renrazo.salesforce.util.sanitychecker;

import com.zalroro.sfdc.partner.RowCallback;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects the url column from a query
 **/
class UrlRowCollector extends RowCallback {
	final List<RecordUrl> rows;
	final UrlChecker owner;
	
	UrlRowCollector(UrlChecker owner, List<RecordUrl> rows) {
		this.owner = owner;
		this.rows = rows;
	}

	@Override
	public void onRow(int row, String[] urlRow) {
		String id = urlRow[0];
		String url = urlRow[1];
		if (StringUtils.isAllBlank(url)) {
			return;
		}
	    // Only http(s) urls are checked
	    if (url.startsWith("http")) {
	    	rows.add(new RecordUrl(owner, id, url));
	    	return;
	    }
	}
}
