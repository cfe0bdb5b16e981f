/*
 * Archive filter that keeps the base behaviour unchanged and ignores its constructor argument.
 */
package com.zalroro.sfdc.copyforce.archive.filter;

public class AllChangesRecordFilter extends AbstractArchiveFilter {

	public AllChangesRecordFilter(String configXml) {
	}

}
