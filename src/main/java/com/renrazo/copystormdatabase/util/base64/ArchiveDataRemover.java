package com.renrazo.copystormdatabase.util.base64;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Removes the encoded record data (CopyForceArchiveData) held for archive records.
 */
public class ArchiveDataRemover {
	private JdbcTemplate jdbcTemplate;
	private Log log;

	/**
	 * @param log where the removal is reported; null for this class's log
	 */
	public ArchiveDataRemover(DataSource dataSource, Log log) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.log = (null == log) ? LogFactory.getLog(ArchiveDataRemover.class) : log;
	}

	/**
	 * Removes the data of every archive record of the policy.
	 */
	public void removePolicyData(Long policyId) {
		int removed = jdbcTemplate.update("DELETE FROM CopyForceArchiveData WHERE archiveRecordId IN "
				+ "(SELECT id FROM CopyForceArchiveRecord WHERE policyId=?)", policyId);
		log.info("Removed the data of " + removed + " archive records of policy " + policyId);
	}
}
