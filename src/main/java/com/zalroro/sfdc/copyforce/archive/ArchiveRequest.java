package com.zalroro.sfdc.copyforce.archive;

import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.zalroro.sfdc.partner.PartnerSession;

import lombok.Getter;
import lombok.Setter;

/**
 * What an archive filter is asked to match: the records of one object in the copy database,
 * optionally only the given ids and only those changed between the start and end dates.
 */
@Getter
@Setter
public class ArchiveRequest {
	private JdbcTemplate jdbcTemplate;
	private PartnerSession session;
	private String objectName;
	/**
	 * Null means every record of the object.
	 */
	private List<String> ids;
	private Date startDate;
	private Date endDate;
	private int batchSize = 1000;
	private int threads = 1;

	public ArchiveRequest(JdbcTemplate jdbcTemplate, PartnerSession session, String objectName) {
		this.jdbcTemplate = jdbcTemplate;
		this.session = session;
		this.objectName = objectName;
	}
}
