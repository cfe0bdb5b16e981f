-- Archive tables: policies with their retention rules and statistics, archive records with their
-- relations and data, and the name tokens archive rows use in place of table names.
-- Plain SQL for H2, PostgreSQL and MariaDB; TIMESTAMP NULL keeps MariaDB from updating dates itself.
CREATE TABLE CopyForceArchivePolicy (
	id SERIAL PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	description TEXT,
	filterId BIGINT,
	active BOOLEAN,
	argument TEXT,
	archiveAfterInsert BOOLEAN,
	archiveBeforeUpdate BOOLEAN,
	archiveAfterUpdate BOOLEAN,
	includeNullFields BOOLEAN,
	includeFormulaFields BOOLEAN,
	retentionDays INTEGER,
	retentionVersions INTEGER,
	includedTables TEXT,
	excludedTables TEXT,
	excludedReferenceFields TEXT,
	createdDate TIMESTAMP NULL,
	modifiedDate TIMESTAMP NULL
);
CREATE TABLE CopyForceArchiveRetentionRule (
	policyId BIGINT NOT NULL,
	retentionDays INTEGER,
	includedTables TEXT
);
CREATE TABLE CopyForceArchiveNameToken (
	id SERIAL PRIMARY KEY,
	name VARCHAR(255) NOT NULL
);
CREATE TABLE CopyForceArchivePolicyStat (
	policyId BIGINT NOT NULL,
	tableNameToken BIGINT NOT NULL,
	numRecords INTEGER,
	firstArchiveDate TIMESTAMP NULL,
	lastArchiveDate TIMESTAMP NULL,
	lastRetentionRunDate TIMESTAMP NULL,
	numRententionDeleted INTEGER
);
CREATE TABLE CopyForceArchiveRecord (
	id SERIAL PRIMARY KEY,
	policyId BIGINT NOT NULL,
	tableNameToken BIGINT NOT NULL,
	salesforceId VARCHAR(18) NOT NULL,
	archivedDate TIMESTAMP NULL
);
CREATE TABLE CopyForceArchiveRecordRelat (
	archiveRecordId BIGINT NOT NULL
);
CREATE TABLE CopyForceArchiveData (
	archiveRecordId BIGINT NOT NULL,
	data TEXT
);
