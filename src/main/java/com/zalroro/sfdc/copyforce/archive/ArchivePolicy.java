package com.zalroro.sfdc.copyforce.archive;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * An archive policy: which tables it archives, on which changes, and how long archived records
 * are kept. Rows of CopyForceArchivePolicy, with their CopyForceArchiveRetentionRule rows as
 * retention rules.
 */
@Getter
@Setter
public class ArchivePolicy {
	private Long id;
	private String name;
	private String description;
	private Filter filter;
	private boolean active;
	private String argument;
	private boolean archiveAfterInsert;
	private boolean archiveBeforeUpdate;
	private boolean archiveAfterUpdate;
	private boolean includeNullFields;
	private boolean includeFormulaFields;
	private Integer retentionDays;
	private Integer retentionVersions;
	@Setter(AccessLevel.NONE)
	private List<String> includedTables = new ArrayList<String>();
	@Setter(AccessLevel.NONE)
	private List<String> excludedTables = new ArrayList<String>();
	private List<String> excludedReferenceFields = new ArrayList<String>();
	private List<TableMatcher> retentionRules = new ArrayList<TableMatcher>();

	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private TableMatcher included = new TableMatcher();
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private TableMatcher excluded = new TableMatcher();

	/**
	 * The record filter the policy refers to by id.
	 */
	@Getter
	public static class Filter {
		private final Long id;

		public Filter(Long id) {
			this.id = id;
		}
	}

	public void setIncludedTables(List<String> includedTables) {
		this.includedTables = includedTables;
		included.setTables(includedTables);
	}

	public void setExcludedTables(List<String> excludedTables) {
		this.excludedTables = excludedTables;
		excluded.setTables(excludedTables);
	}

	/**
	 * A table is included when it matches an included name or pattern and no excluded one.
	 */
	public boolean includesTable(String tableName) {
		return included.matches2(tableName) && !excluded.matches2(tableName);
	}

	/**
	 * Null for a table the policy does not include. Otherwise the largest day count of the
	 * retention rules matching the table or, when none matches, the policy's own retention days.
	 */
	public Integer getRetentionDaysForTable(String tableName) {
		if (!includesTable(tableName)) {
			return null;
		}
		Integer days = null;
		for (TableMatcher rule : retentionRules) {
			if (rule.matches2(tableName) && null != rule.getRetentionDays()
					&& (null == days || rule.getRetentionDays() > days)) {
				days = rule.getRetentionDays();
			}
		}
		return (null == days) ? retentionDays : days;
	}
}
