/*
 * Declares the matching operations of an archive filter as overloads with and without an
 * ArchiveContext. Some return the matched values from a table, some give a yes/no check on a
 * field, and the deep-match variants deliver their results to an ArchiveBatchHandler or a
 * FieldFilter instead of returning them.
 */
package com.zalroro.sfdc.copyforce.archive;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * An archive filter is an object designed to filter archive records matching a specific
 * criteria.
 */
public interface IArchiveFilter {
	List<String> findMatches(ArchiveRequest request, ArchiveContext archiveContext);
	List<String> findMatches(JdbcTemplate jdbc, String table, List<String> values, ArchiveContext archiveContext);
	List<String> findMatches(JdbcTemplate jdbc, String table, List<String> values);
	boolean isMatch(JdbcTemplate jdbc, String table, String field);
	boolean isMatch(JdbcTemplate jdbc, String table, String field, ArchiveContext archiveContext);
	void findDeepMatches(ArchiveRequest request, ArchiveBatchHandler queueHandler, ArchiveContext archiveContext);
	void findDeepMatches(ArchiveRequest request, FieldFilter filter, ArchiveContext archiveContext);
}
