package com.zalroro.sfdc.copyforce.archive;

import java.util.Date;

/**
 * Bean object that holds statistical information about a CopyForce archive policy.
 * The data for instances of this class comes the CopyForceArchivePolicyStat. 
 */
public class PolicyStat {
	private Long policyId;
	private String tableName;
	private Integer numRecords;
	private Date firstArchiveDate;
	private Date lastArchiveDate;
	private Date lastRetentionRunDate;
	private Integer numRetentionDeleted;
	
	public Long getPolicyId() {
		return policyId;
	}
	/**
	 * Setters are package-private, so only code in the archive package, such as the row handler,
	 * fills instances.
	 */
	void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	
	public String getTableName() {
		return tableName;
	}
	void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Read through getInt, so a NULL column shows as 0.
	 */
	public Integer getNumRecords() {
		return numRecords;
	}
	void setNumRecords(Integer numRecords) {
		this.numRecords = numRecords;
	}
	
	public Date getFirstArchiveDate() {
		return firstArchiveDate;
	}
	void setFirstArchiveDate(Date firstArchiveDate) {
		this.firstArchiveDate = firstArchiveDate;
	}
	
	public Date getLastArchiveDate() {
		return lastArchiveDate;
	}
	void setLastArchiveDate(Date lastArchiveDate) {
		this.lastArchiveDate = lastArchiveDate;
	}
	
	/**
	 * Returns the date of the most recent retention task. 
	 */
	public Date getLastRetentionRunDate() {
		return lastRetentionRunDate;
	}
	void setLastRetentionRunDate(Date lastRetentionRunDate) {
		this.lastRetentionRunDate = lastRetentionRunDate;
	}
	
	/**
	 * Reads 0 when the column is NULL; a null lastRetentionRunDate tells whether retention ever
	 * ran.
	 */
	public Integer getNumRetentionDeleted() {
		return numRetentionDeleted;
	}
	void setNumRetentionDeleted(Integer numRetentionDeleted) {
		this.numRetentionDeleted = numRetentionDeleted;
	}
}
